/*
 * Stand-in for com.slidingmenu.lib.SlidingMenu (jfeinstein's SlidingMenu widget, not served by any registry).
 * A small working ViewGroup: the content fills it, the menu lies behind on the left; showMenu() moves the content
 * aside by the behind width and showContent() moves it back, firing the open/opened and close/closed listeners.
 * There is no dragging, shadow or fade: setSlidingEnabled, the touch modes, shadow, scroll scale and fade degree are
 * accepted and have no effect.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private View content;
    private View menu;
    private boolean menuShowing;
    private int behindWidth;
    private OnOpenListener openListener;
    private OnOpenedListener openedListener;
    private OnCloseListener closeListener;
    private OnClosedListener closedListener;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setContent(int layoutRes) {
        if (content != null) {
            removeView(content);
        }
        content = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        addView(content);
    }

    public void setMenu(int layoutRes) {
        if (menu != null) {
            removeView(menu);
        }
        menu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        menu.setVisibility(View.GONE);
        addView(menu, 0, new LayoutParams(behindWidth > 0 ? behindWidth : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
        if (menu != null) {
            menu.getLayoutParams().width = width;
            menu.requestLayout();
        }
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    /**
     * The content jumps aside at once and onOpened fires right after onOpen, whereas the real
     * widget scrolls the content over with an animation and reports opened when the scroll ends.
     */
    public void showMenu() {
        if (menuShowing || menu == null) {
            return;
        }
        if (openListener != null) {
            openListener.onOpen();
        }
        menu.setVisibility(View.VISIBLE);
        if (content != null) {
            content.setTranslationX(behindWidth > 0 ? behindWidth : getWidth());
        }
        menuShowing = true;
        if (openedListener != null) {
            openedListener.onOpened();
        }
    }

    public void showContent() {
        if (!menuShowing) {
            return;
        }
        if (closeListener != null) {
            closeListener.onClose();
        }
        if (content != null) {
            content.setTranslationX(0);
        }
        menu.setVisibility(View.GONE);
        menuShowing = false;
        if (closedListener != null) {
            closedListener.onClosed();
        }
    }

    public void setSlidingEnabled(boolean enabled) {
    }

    /**
     * The mode is ignored and the menu always sits on the left, whereas the real widget places it
     * on the right for RIGHT or on both sides for LEFT_RIGHT.
     */
    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int touchMode) {
    }

    public void setTouchModeBehind(int touchMode) {
    }

    public void setShadowWidth(int width) {
    }

    public void setBehindScrollScale(float scale) {
    }

    public void setFadeDegree(float degree) {
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        openedListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }
}
