package com.norvomex.bwinwebviewengine;

/**
 * Base of the handlers: keeps the callback that WebContainer.addObserver(listener, true) hands over.
 */
public abstract class WebContainerInterface implements WebViewEventListener {

    private WebContainerCallback webContainerCallback;

    @Override
    public WebContainerCallback getWebContainerCallback() {
        return webContainerCallback;
    }

    @Override
    public void setWebContainerCallback(WebContainerCallback callback) {
        webContainerCallback = callback;
    }
}
