/*
 * Runs HTTP requests off the caller's thread. Each queue method wraps the URL, optional post
 * content, an AsyncRequest listener and an opaque tag object in a Runnable, and hands it to the
 * ThreadPool looked up by this object's queue name. Request picks a transport from the listener's
 * type and the post content's type: either an ApiClient helper or a plain HttpURLConnection.
 * RequestPost always sends a form-encoded POST. Both finish by calling RequestComplete with the
 * response bytes or RequestError with code 0, passing the tag back unchanged, and neither reports
 * anything when the listener is null.
 */
package com.zalvilix.lib.core;

import android.util.Log;

import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class WebRequest
{
    private static final String TAG = "WebRequest";
    /**
     * Passed to ThreadPool.getInstance on every queue call, so all requests from this object go to
     * the pool selected by this name.
     */
    private String queueName;

    public WebRequest(String name)
    {
        queueName = name;
    }

    private static void checkParameter()
    {
    }

    /**
     * Same as the four-argument queue with null post content, so run ends in ApiClient.http_get or
     * a plain GET.
     */
    public void queue(String u, AsyncRequest src, Object obj)
    {
        checkParameter();
        Request r = new Request(u, null, src, obj);
        ThreadPool.getInstance(queueName).execute(r);
    }

    /**
     * Unless the listener is a WebImageApiBase, the runtime type of postc decides the transport in
     * run: a String becomes a form POST, an Object[] a text-and-file post, and anything else a
     * GET.
     */
    public void queue(String u, Object postc, AsyncRequest src, Object obj)
    {
        checkParameter();
        Request r = new Request(u, postc, src, obj);
        ThreadPool.getInstance(queueName).execute(r);
    }

    /**
     * postc must be a non-null String. RequestPost casts and measures it before its try block, so
     * any other value throws on the pool thread without reaching the listener.
     */
    public void queuePost(String u, Object postc, AsyncRequest src, Object obj)
    {
        checkParameter();
        RequestPost r = new RequestPost(u, postc, src, obj);
        ThreadPool.getInstance(queueName).execute(r);
    }

    public class Request implements Runnable
    {

        public String userAgent = null;
        private String mUrl = null;
        private AsyncRequest mSource = null;
        private Object mObject = null;
        private Object mPostContent = null;

        public Request(String u, Object postc, AsyncRequest src, Object obj)
        {
            this.mUrl = u;
            this.mPostContent = postc;
            this.mSource = src;
            this.mObject = obj;
        }

        /**
         * Sends String post content as a POST and everything else as a GET, then reports the body
         * read through RequestUtl.
         */
        public void connectUrlConnection()
        {

            URL url;
            HttpURLConnection httpConnection = null;
            LogUtilBase.LogE(TAG, "url complete mSource==>" + mUrl);
            try
            {
                String urlString = mUrl;
                // 创建URL对象
                url = new URL(urlString);
                // 打开URL，获得http链接对象
                httpConnection = (HttpURLConnection) url.openConnection();

                // Example: "abc" is sent as a body of file= followed by the UTF-8 encoded text. An
                // empty string still makes a POST but writes no body.
                if (mPostContent != null && mPostContent instanceof String)
                {
                    RequestUtl.setMethod(httpConnection, "POST");
                    OutputStream os = httpConnection.getOutputStream();

                    if (!StringUtilBase.stringIsEmpty((String) mPostContent))
                    {
                        String data = "file=" + UtilityBase.getDataEncode((String) mPostContent, "UTF-8");
                        byte[] entitydata = data.getBytes();
                        RequestUtl.writeDataBytes(entitydata, os);
                    }
                    os.flush();
                    os.close();
                }
                else
                {
                    RequestUtl.setMethod(httpConnection, "GET");
                }
                httpConnection.connect();

                InputStream is = null;
                // A failed getInputStream, for example on an error status, is only printed, which
                // leaves is null when it is passed to readInputStream.
                try
                {
                    is = httpConnection.getInputStream();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                LogUtilBase.LogD(TAG, String.valueOf(httpConnection.getResponseCode()));
                // The Content-Encoding value is passed along and is null when the server sends
                // none. A null result is reported as RequestError with the message error.
                byte[] returnData = RequestUtl.readInputStream(is, httpConnection.getContentEncoding());
                if (mSource != null)
                {
                    if (returnData != null)
                    {
                        LogUtilBase.LogE(TAG, "returnData===" + StringUtilBase.bytesToString(returnData));
                        mSource.RequestComplete(mObject, returnData);
                    }
                    else
                    {
                        mSource.RequestError(mObject, 0, "error");
                    }
                }

            }
            catch (Exception e)
            {
                // Any failure, including a malformed URL, is reported with code 0 and the
                // exception's message, which can be null.
                LogUtilBase.LogD(TAG, Log.getStackTraceString(e));
                if (mSource != null)
                {
                    LogUtilBase.LogD(TAG, "url error mSource==>" + mUrl);
                    mSource.RequestError(mObject, 0, e.getMessage());
                }
            }
            finally
            {
                // Disconnect runs on every path, and its own exceptions are swallowed so they
                // cannot follow a callback that was already made.
                if (httpConnection != null)
                {
                    try
                    {
                        httpConnection.disconnect();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }

        }

        /**
         * Reads a stream returned by ApiClient and reports it. Unlike connectUrlConnection, it
         * treats a zero-length body as an error. A read exception leaves returnData null, so the
         * listener also gets RequestError.
         */
        public void connectionCallBack(InputStream is)
        {
            LogUtilBase.LogE(TAG, "mul--"+mUrl);
            byte[] returnData = null;
            try
            {
                 returnData =
                        RequestUtl.readInputStream(is, null);
                LogUtilBase.LogE(TAG, "returnData===" + StringUtilBase.bytesToString(returnData));
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
            if (mSource != null)
            {
                if (returnData != null && returnData.length > 0)
                {
                    mSource.RequestComplete(mObject, returnData);
                }
                else
                {
                    mSource.RequestError(mObject, 0, "error");
                }
            }
        }

        /**
         * Branch order matters. A WebApiBase listener with no post content is checked first. After
         * that, a WebImageApiBase listener uses connectUrlConnection whatever the post content is,
         * and only then do the post content types decide.
         */
        @Override
        @SuppressWarnings("unchecked")
        public void run()
        {
            if (mPostContent == null && mSource instanceof WebApiBase)
            {
                InputStream is = ApiClient.http_get(mUrl);
                connectionCallBack(is);
            }
            else if (mSource instanceof WebImageApiBase)
            {
                LogUtilBase.LogD(null, "web request image==>" + mUrl);
                connectUrlConnection();
            }
            else if (mPostContent instanceof String)
            {
                LogUtilBase.LogD(null, "web request mPostContent String==>" + mUrl);
                connectUrlConnection();
            }
            else if (mPostContent instanceof Object[])
            {
                // Expects array[0] to be the text parameter map and array[1] the file map. A
                // one-element array throws at array[1] after mTextParams is set, so http_post
                // still runs with the text params and null files.
                Map<String, Object> mTextParams = null;
                Map<String, File> mFileParams = null;
                try
                {
                    Object[] array = (Object[]) mPostContent;
                    mTextParams = (Map<String, Object>) array[0];
                    mFileParams = (Map<String, File>) array[1];
                }
                catch (Exception e)
                {
                    LogUtilBase.LogD(null, Log.getStackTraceString(e));
                }
                InputStream is = ApiClient.http_post(mUrl, mTextParams, mFileParams);
                connectionCallBack(is);
            }
            else
            {
                // Reached for a post object that is neither a String nor an array, or for null
                // post content with a listener of neither type. connectUrlConnection then sends a
                // GET.
                connectUrlConnection();
            }

        }

    }

    /**
     * Always sends a form-encoded POST with fixed timeouts and ignores the listener's type.
     */
    public class RequestPost implements Runnable
    {

        public String userAgent = null;
        private String mUrl = null;
        private AsyncRequest mSource = null;
        private Object mObject = null;
        private Object mPostContent = null;

        public RequestPost(String u, Object postc, AsyncRequest src, Object obj)
        {
            this.mUrl = u;
            this.mPostContent = postc;
            this.mSource = src;
            this.mObject = obj;
        }

        public void connectUrlConnection()
        {

            byte[] returnData = null;
            URL url;

            // Content-Length counts bytes in the platform default charset, which is also the
            // charset a PrintWriter on the raw output stream uses, so the header matches what is
            // written.
            String data = (String) mPostContent;

            // 获取字节数组的长度
            int contentLenth = data.getBytes().length;

            InputStream is = null;
            HttpURLConnection urlConn = null;
            try
            {
                url = new URL(mUrl);

                urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setDoOutput(true);
                // The connect attempt gives up after 10 seconds and each read after 20 seconds;
                // either timeout ends in the catch branch's RequestError.
                urlConn.setConnectTimeout(10000);
                urlConn.setReadTimeout(20000);
                urlConn.setRequestMethod("POST");
                urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // 设置post中需要提交的字节数组的长度
                urlConn.setRequestProperty("Content-Length", "" + contentLenth);

                // 写入post内容
                PrintWriter pwt = new PrintWriter(urlConn.getOutputStream());
                pwt.print(data);
                pwt.flush();
                pwt.close();

                // 获得相应的流
                is = urlConn.getInputStream();

                int code = urlConn.getResponseCode();
                LogUtilBase.LogD(TAG, String.valueOf(code));
                // Only HTTP 200 reads the body. Another success code such as 204 leaves returnData
                // null and yields RequestError with the message error, while an empty 200 body
                // becomes a zero-length array and goes to RequestComplete.
                if (code == HttpURLConnection.HTTP_OK)
                {
                    returnData = toByteArray(is);
                }

                if (mSource != null)
                {
                    LogUtilBase.LogD(TAG, "url complete mSource==>" + mUrl);
                    if (returnData != null)
                    {
                        mSource.RequestComplete(mObject, returnData);
                    }
                    else
                    {
                        mSource.RequestError(mObject, 0, "error");
                    }
                }
            }
            catch (Exception e)
            {
                LogUtilBase.LogD(TAG, Log.getStackTraceString(e));
                if (mSource != null)
                {
                    LogUtilBase.LogD(TAG, "url error mSource==>" + mUrl);
                    mSource.RequestError(mObject, 0, e.getMessage());
                }
            }
            finally
            {
                // The stream is closed and the connection is always disconnected.
                if (is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (urlConn != null)
                {
                    urlConn.disconnect();
                }
            }

        }

        @Override
        public void run()
        {
            connectUrlConnection();
        }

    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1. It leaves the stream open for
     * the caller, and an empty stream yields a zero-length array rather than null.
     */
    public static byte[] toByteArray(InputStream in) throws IOException
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n = 0;
        while (-1 != (n = in.read(buffer)))
        {
            output.write(buffer, 0, n);
        }
        return output.toByteArray();
    }
}
