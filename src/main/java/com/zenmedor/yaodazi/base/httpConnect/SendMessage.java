/*
 * Declares an empty public class with no declared members.
 */
package com.zenmedor.yaodazi.base.httpConnect;

public class SendMessage {
}
