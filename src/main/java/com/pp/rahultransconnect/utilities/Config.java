package com.pp.rahultransconnect.utilities;

/**
 * Server addresses. Requests append "action=..." straight after get_url, and image names straight
 * after media_url. They point at the stub server that runs on this machine.
 */
public class Config {

    public static final String server_url = "http://localhost:8089/";

    public static final String get_url = server_url + "get?";

    public static final String post_url = server_url + "post";

    public static final String media_url = server_url + "media/";
}
