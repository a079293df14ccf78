/*
 * Declares get_config: the request holds only the header, and the response carries an HTTP url and
 * port, a string config map, top catalogs, a tab index and an index module key.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Catalog;

import java.util.List;
import java.util.Map;

public class CmdGetConfig
{

    public static final String cmdId = "get_config";

    public Request request = new Request();
    public Response response = new Response();
    
    public int cacheTimeOut = 6000;

    public static class Request extends RequestHeader
    {

    }

    public static class Response extends ResponseHeader
    {

        public String httpUrl;
        public Integer httpPort;
        public Map<String, String> configProp;
        /**
         * Package-private, unlike its sibling fields, so only code in com.telmerex.net.imusic can
         * read it directly.
         */
        List<Catalog> topCatalogs;
        public Integer tabIndex;
        public String indexModuleKey;
    }
}
