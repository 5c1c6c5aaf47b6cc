// Served by WebContainer for inject_wrapper_ccb.js: gives the lobby page its way to send CCB events to native code.
window.messageToNative = function messageToNative(message) {
    JsNativeBridge.sendMessageToNative(JSON.stringify(message));
};
