/*
 * Declares cr_diy_upload_and_config: the request describes an upload by file, name, start
 * position, size, path and md5, and the response reports separate upload and config status codes
 * plus a file path.
 */
package com.telmerex.net.imusic;

public class CmdCrDiyUploadAndConfig {

    public static final String cmdId = "cr_diy_upload_and_config";

    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends RequestHeader {

        public String uploadFile;
        public String ringName;
        public int startPos;
        public int fileSize;
        public String uploadFilePath;
        public String md5;
	}

    public static class Response extends ResponseHeader {

        public int uploadStatus;
        public String uploadFilePath;
        public int configStatus;
    }
}
