/*
 * Wraps HttpURLConnection for POST and GET requests, file downloads and stream reading, plus a
 * connectivity check. Static netPost is what the config fetch uses: it writes the body, reads the
 * reply only on HTTP 200 and returns null on any failure. An instance holds one request's url,
 * body, handler and request id, and post() reports the outcome to the handler as a Message. Each
 * request method sets a 30-second connect timeout and disconnects in a finally block.
 */
package com.prinovio.control.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/** 
 * 网络处理类
 *
 */
public final class NetworkUtil {

	private static final String TAG = "PRINOVIO";

	//--网络请求状态
	public static final int NET_DONE  =  1;
	public static final int NET_ERROR =  2;

	//--http请求方式
	public static final int MODE_GET  =  1;		//get
	public static final int MODE_POST =  2;		//post

	private Handler     mHanlder  = null;

	
	private String      mUrl      = null;		//请求地址
	private byte[]      mSendData = null;		//请求的数据
	private byte[]      mRecvData = null;		//回应的数据
	private Context     mContext  = null;		//上下文
	private int         mMode     = MODE_POST;	//请求的方式
	/**
	 * Copied into each result Message as arg1, so the handler can tell requests apart.
	 */
	private int         mRequest  = 0;		//请求的标志
	
	
    public NetworkUtil(Context context,Handler handler,String url,byte[] data,int request) {
		mContext  = context;
		mHanlder  = handler;
		mUrl      = url;
		mSendData = data;
		mRequest  = request;
    }
   
	/**
	 * Runs on the calling thread and blocks. The handler gets exactly one message: NET_DONE with
	 * obj holding the reply bytes, or NET_ERROR with obj left null. Without a handler the result
	 * is only logged.
	 */
	public void post() {
		Message msg = new Message();
		msg.arg1  = mRequest;

		HttpURLConnection conn = null;
		// Preset so that any exception before completion, including a null body, reports
		// NET_ERROR.
		msg.what = NET_ERROR;
		try {
			URL url = new URL(mUrl);
	        conn = (HttpURLConnection)url.openConnection();         
            conn.setConnectTimeout(30000);
	        conn.setRequestMethod("POST");              
	        conn.setDoOutput(true);   
	        conn.setRequestProperty("Content-Type", "application/x-javascript; charset=" + "UTF-8");
	        // Content-Length is the byte count of the body, not a character count.
	        conn.setRequestProperty("Content-Length", String.valueOf(mSendData.length));
	                
	        
	        OutputStream out = conn.getOutputStream();               
	        out.write(mSendData);  
	        out.flush();                
	        out.close(); 
	                
	        //--下面获取服务器响应内容
	        Log.i(TAG,"[netPost]response code:"+conn.getResponseCode());
	        // Any status other than 200 becomes an exception, so it flows to the NET_ERROR branch.
	        if(conn.getResponseCode() != 200) {
	        	throw new Exception("response error:"+conn.getResponseCode());
	        }
	        mRecvData = inputStreamToByte(conn.getInputStream());
	                
	        msg.what = NET_DONE;
	        msg.obj  = mRecvData;
	        conn.disconnect();
		} catch (Exception e) {
			msg.what = NET_ERROR;
			e.printStackTrace();
			Log.i(TAG,"[netPost]error:"+e.getMessage());
		} finally {
			Log.i(TAG,"[netPost]msg code:"+msg.what);
			if(conn!=null) {
				conn.disconnect();
			}
			if(mHanlder!=null) {
               mHanlder.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Writes the body to a private app file only on 200 with a content type containing
	 * "application". Otherwise nothing is written. IOExceptions of the connection and of the
	 * copy propagate, so a cut download is not taken for a whole one.
	 */
	public static void downloadFile(Context context,String urlPath,String filename) throws IOException {
		HttpURLConnection conn = null;
		InputStream in         = null;
		FileOutputStream out   = null;
        
		try {
			URL url = new URL(urlPath);
			conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(30000);
			conn.connect();
			if(conn.getResponseCode()==HttpURLConnection.HTTP_OK) {
				String contentType = conn.getContentType();
				int    size        = conn.getContentLength();
				Log.i(TAG,"[downloadFile]size:"+size);
                if(contentType!=null && contentType.indexOf("application")>=0) {
                	try {
                		in = conn.getInputStream();
                		context.getFileStreamPath(filename);
                		out = context.openFileOutput(filename, Context.MODE_PRIVATE);
                		byte[] b  = null; 
                		// A known length under 1024 sizes the buffer exactly, e.g. 300 bytes gives
                		// a 300-byte buffer; an unknown length (-1) or 5000 bytes gives 1024.
                		if(size>0 && size<1024) {
                			b = new byte[size];
                		} else {
                			b = new byte[1024];
                		}
                		int    len        = 0;
                		// read returns 0 only for a zero-length buffer, which cannot occur here,
                		// so the loop ends at -1.
                		while((len=in.read(b))>=0) {
                			out.write(b,0,len);
                		}
                		out.flush();
                	} catch (IOException e) {
                		e.printStackTrace();
                		throw e;
                	} finally {
                		if(out!=null) {
                			out.close();
                		}
                	}
                }
			}
		} catch (MalformedURLException e) {
			// A malformed URL is only logged, so the method returns normally without writing a
			// file.
			e.printStackTrace();
		} finally {
			if(conn!=null) {
				conn.disconnect();
			}
		}
	}
	
	
	/**
	 * 获取当前网络的类型
	 * @return -1:无网络 0:其它网络 1:wifi
	 */
	public static int getNetworkType(Context context) {
		int type = -1;
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if(ni!=null) {
			if(ni.getType() == ConnectivityManager.TYPE_WIFI) {
				type = 1;
			} else {
				type = 0;
			}
		} else {
			type = -1;
		}
		return type;
	}
	
	/**
	 * Reads to the end of the stream in 1 KB chunks and leaves the stream open for the caller.
	 */
	public static byte[] inputStreamToByte(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] data = new byte[1024];  
		int    count= 0;
		while((count= in.read(data,0,1024)) != -1) {
			out.write(data,0,count);
		}
		return out.toByteArray();
	}
	
	public static String inputStreamToString(InputStream in) {
		// Decodes with the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder  sb     = new StringBuilder();
		try {
			String line = null;
			while((line=reader.readLine())!=null) {
				// Every line gets "\n", the last one included, so "a\r\nb" becomes "a\nb\n".
				sb.append(line+"\n");
			}
		} catch (IOException e) {
			// An IOException during the read is logged, and the text read so far is returned.
			e.printStackTrace();
		} finally {
			try {
				// Closes the stream in every case.
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Does not check the status. HttpURLConnection throws IOException from getInputStream on error
	 * statuses. The connection, and its stream, is let go either way.
	 */
	public static String netGet(String url) throws IOException {
		Log.i(TAG,"[httpGet]url:"+url);
		URL    getUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) getUrl.openConnection();
		conn.setConnectTimeout(30000);
		conn.setRequestMethod("GET");
		
		byte[] result;
		try {
			result = inputStreamToByte(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
		// The body is decoded as UTF-8 whatever charset the response declares.
		String s = new String(result,"UTF-8");
		Log.i(TAG,"[netGet]result:"+s);
		return s;
	}

	public static String netPost(String url,byte[] sendBytes) {
		HttpURLConnection conn = null;
		String            res  = null;
		try {
			URL u       = new URL(url);
			conn        = (HttpURLConnection)u.openConnection();         
			
			conn.setConnectTimeout(30000);
			conn.setRequestMethod("POST");              
			conn.setDoOutput(true);   
			conn.setRequestProperty("Content-Type", "application/x-javascript; charset=" + "UTF-8");
			conn.setRequestProperty("Content-Length", String.valueOf(sendBytes.length));
			
			OutputStream out= conn.getOutputStream();               
			out.write(sendBytes);  
			out.flush();                
			out.close(); 
			Log.i(TAG,"[netPost]response code:"+conn.getResponseCode());
			// On 200 the body is read as text; any other status is thrown, caught below and turned
			// into null.
			if(conn.getResponseCode()==HttpURLConnection.HTTP_OK) {
				res = inputStreamToString(conn.getInputStream());
				// Returning here still runs the finally block, so the connection is disconnected
				// before the caller gets the string.
				return res;
			} else {
				throw new Exception("response error:"+conn.getResponseCode());
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(conn!=null) {
				conn.disconnect();
			}
		}
		// Reached only after an exception, including a non-200 status and a null sendBytes.
		return null;
	}

}
