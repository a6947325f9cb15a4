// Backend stand-in: one server call (extView/extTask), turning a Request into a Reply.
package com.fensazo.stubserver;

@FunctionalInterface
public interface Handler {
    Reply handle(Request request) throws Exception;
}
