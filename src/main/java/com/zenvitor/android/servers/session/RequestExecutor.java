package com.zenvitor.android.servers.session;

import com.zenvitor.android.controller.AccessSource;
import com.zenvitor.android.rest.request.BaseRequest;

/***
 * 请求执行器
 */
public interface RequestExecutor {

    /***
     * 执行请求
     * @param request       请求对象
     * @param <TRequest>    请求类型
     * @param <TResponse>   响应类型
     * @param <TContext>    支持上下文类型
     * @return              响应对象
     */
    <TRequest extends BaseRequest<TResponse, TContext>, TResponse, TContext extends AccessSource> TResponse execute(TRequest request);
}
