/*
 * Hands data to IObjectLoad.sucObj, or an empty JSONObject when data is not an object.
 */
package me.tx.speeddev.network;

import com.alibaba.fastjson.JSONObject;

public class HttpFormObject extends HttpForm {
    @Override
    void suc(IResponse iResponse, Object data) {
        ((IObjectLoad) iResponse).sucObj(data instanceof JSONObject ? (JSONObject) data : new JSONObject());
    }
}
