// Stand-in for NoHttp (not served): the HTTP methods a request names.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET, POST
}
