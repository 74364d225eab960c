/*
 * HttpForm calls failed for errors and badtoken for status 401.
 */
package me.tx.speeddev.network;

public interface IResponse {
    void failed(int code, String msg);

    void badtoken();
}
