/*
 * Hands data to IArrayLoad.sucArray, or an empty JSONArray if data is not an array.
 */
package me.tx.speeddev.network;

import com.alibaba.fastjson.JSONArray;

public class HttpFormArray extends HttpForm {
    @Override
    void suc(IResponse iResponse, Object data) {
        ((IArrayLoad) iResponse).sucArray(data instanceof JSONArray ? (JSONArray) data : new JSONArray());
    }
}
