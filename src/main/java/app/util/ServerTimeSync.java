/*
 * Fetches the current time from a server over HTTP and passes the parsed number to each registered
 * listener. A syncing flag blocks a second request while one is pending unless force is true. The
 * flag is cleared on response, failure or cancel.
 */
package app.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

import java.util.ArrayList;

public class ServerTimeSync {
	public static interface TimeListener{
		public void onTimeReceived(long time);
	}
	private boolean syncing;
	private ArrayList<TimeListener>listeners=new ArrayList<ServerTimeSync.TimeListener>();
	public void refresh(){
		requestSync();
	}
	public void addListener(TimeListener listener){
		if(!listeners.contains(listener)){
			listeners.add(listener);
		}
	}
	public boolean requestSync(){
		return startSync(false);
	}
	public boolean startSync(boolean force){
		if(syncing&&!force){
			return false;
		}
		syncing=true;
		// The request is sent from a new thread and Gdx.net delivers the result asynchronously, so
		// listeners may run off the render thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
	        	httpRequest.setUrl(app.network.ServerHost.resolve("http://server.example:8083/api/getCurrTime"));
	        	httpRequest.setTimeOut(8000);
	        	Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
					@Override
					public void handleHttpResponse(Net.HttpResponse httpResponse) {
						// The flag is cleared before parsing, so a non-numeric body still ends the
						// sync; the parse error is only printed.
						syncing=false;
						String data = httpResponse.getResultAsString();
						try {
							long t=Long.valueOf(data);
							for(int i=0,n=listeners.size();i<n;i++){
								listeners.get(i).onTimeReceived(t);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} 
					}
					@Override
					public void failed(Throwable arg0) {syncing=false;}
					@Override
					public void cancelled() {syncing=false;}
	        	});				
			}
		});
		thread.start();
		return true;
	}
}
