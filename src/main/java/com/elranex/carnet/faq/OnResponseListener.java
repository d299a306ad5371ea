package com.elranex.carnet.faq;

/**<P>
 * <PRE>
 *      服务器接口回调监听
 * <PRE>
 *
 */
public interface OnResponseListener<T> {

    /**
     * 服务器成功返回监听
     * 
     * @param response
     */
    public void onResponse(T response);

    /**
     * 服务器返回异常监听
     * 
     * @param exception
     */
    public void onError(TimaSdkException exception);

}
