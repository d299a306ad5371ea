/*
 * Serves one accepted socket on its own thread using Apache HttpCore. The constructor builds an
 * HttpService whose interceptors add Date, Server, content length or chunking, and Connection
 * headers. Its registry sends "/dir*" URIs to ServerDirCommandHandler and all others to
 * ServerHomeCommandHandler. run binds the socket, handles a single request and then closes the
 * connection.
 */
package com.elranex.carnet.player;

import android.content.Context;

import java.io.IOException;
import java.net.Socket;

import org.apache.http.HttpException;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class ServerHttpThread extends Thread {
	
	private Context context = null;
    public HttpService httpserv = null;
    private BasicHttpContext httpContext = null;
	private static final String ALL_PATTERN = "*";
	private static final String DIR_PATTERN = "/dir*";
    private HttpRequestHandlerRegistry reg = null;
	Socket soket = null;
	public BasicHttpProcessor httproc;
	
    public ServerHttpThread(Context context, Socket soket, String threadName){
    	setContext(context); 
      	this.soket = soket ;
      	this.setName(threadName);
    	// create http attribute
        httproc = new BasicHttpProcessor();
        httpContext = new BasicHttpContext();
        
        // Http response interceptors
        httproc.addInterceptor(new ResponseDate());
        httproc.addInterceptor(new ResponseServer());
        httproc.addInterceptor(new ResponseContent());
        httproc.addInterceptor(new ResponseConnControl());

        // http service
        httpserv = new HttpService(
          httproc,
          new DefaultConnectionReuseStrategy(),
          new DefaultHttpResponseFactory());
        // http request register 
        reg = new HttpRequestHandlerRegistry();

        reg.register(ALL_PATTERN, new ServerHomeCommandHandler(context));
        // The registry prefers the longer matching pattern, so /dir paths reach this handler ahead
        // of the catch-all.
        reg.register(DIR_PATTERN, new ServerDirCommandHandler(context));
        httpserv.setHandlerResolver(reg);     
    }
    
    public void run() {
        DefaultHttpServerConnection httpserver = new DefaultHttpServerConnection();
        try {
        	httpserver.bind(soket, new BasicHttpParams());
            // handleRequest is called once, so only one request is read from the connection even
            // if the client asked to keep it alive.
            httpserv.handleRequest(httpserver, httpContext);     
        } catch (IOException ex) {
        } catch (HttpException ex) {
        } catch (Exception ex) {

        } finally {
	        // The connection, and with it the socket, is closed in every case; errors caught above
	        // end the thread with no further handling.
	        try {
	        	httpserver.close();
	        } catch (IOException e) {
	
	        }
        }
        
    }

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}


}
