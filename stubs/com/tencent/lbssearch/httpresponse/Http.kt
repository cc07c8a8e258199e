// Stand-in for Tencent's search SDK (com.tencent.lbssearch.httpresponse): the answer types of the search.
package com.tencent.lbssearch.httpresponse

open class BaseObject

interface HttpResponseListener<T> {
    fun onSuccess(statusCode: Int, obj: T)
    fun onFailure(statusCode: Int, responseString: String, throwable: Throwable?)
}
