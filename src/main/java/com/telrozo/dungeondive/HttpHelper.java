/*
 * Performs blocking HTTP requests with HttpURLConnection. postBytes sends a byte prefix as a POST
 * body and reports 1 or 0, and fetchBytes issues a GET and returns the whole body or null. Both
 * drain the response through a ByteArrayOutputStream, then close streams and disconnect. On any
 * exception they close whatever was opened and return the failure value. Android forbids network
 * I/O on the main thread, so callers must run these elsewhere.
 */
package com.telrozo.dungeondive;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpHelper{
    GameActivity view;
    
    HttpHelper(GameActivity view){
        super();
        this.view=view;
    }

    int postBytes(String urlSpec,byte[] src,int length){
        byte[] readBuffer=new byte[(1024*10)];
        
        // Only the first length bytes of src are sent. If src is shorter than length, an
        // ArrayIndexOutOfBoundsException is thrown here, outside the try, so it reaches the caller
        // instead of becoming a 0 result.
        byte[] writeBuffer=new byte[length];
        int i=0;
        while (i<length){
            writeBuffer[i]=src[i];
            i++;
        }
        HttpURLConnection urlConnection=null;
        OutputStream ostream=null;
        InputStream postStream=null;
        ByteArrayOutputStream bufStream=null;
        try{
            URL url=new URL(urlSpec);
            
            urlConnection=(HttpURLConnection)url.openConnection();
            
            urlConnection.setRequestMethod("POST");
            
            urlConnection.setDoOutput(true);
            
            urlConnection.setDoInput(true);
            
            urlConnection.setUseCaches(false);
            
            // Closing the output stream after flush ends the request body before the response is
            // read.
            ostream=urlConnection.getOutputStream();
            
            ostream.write(writeBuffer);
            ostream.flush();
            ostream.close();
            
            postStream=urlConnection.getInputStream();
            bufStream=new ByteArrayOutputStream();
            
            // The response is read fully in 10 KB chunks so the exchange completes; only the
            // status 1 is returned, not these bytes.
            while(true){
                int readSize=postStream.read(readBuffer);
                if(readSize<=0)
                    break;
                
                bufStream.write(readBuffer,0,readSize);
            }
            bufStream.close();
            postStream.close();
            
            urlConnection.disconnect();
        }
        catch(Exception e1){
            try{
                if(urlConnection!=null)
                    urlConnection.disconnect();
                if(ostream!=null)
                    ostream.close();
                if(postStream!=null)
                    postStream.close();
                if(bufStream!=null){
                    bufStream.close();
                }
            }
            catch(Exception e2){
            }
            // Any failure returns 0, including an HTTP status of 400 or above, since
            // getInputStream then throws.
            return 0;
        }
        return 1;
    }

    byte[] fetchBytes(String urlSpec, int size){
        HttpURLConnection urlConnection=null;
        // bytes is only the read chunk, not a size cap. A 100-byte chunk still returns a 5000-byte
        // body after 50 reads. Size 0 makes read return 0 at once, so an empty array comes back.
        byte[] bytes=new byte[size];
        InputStream gotStream=null;
        ByteArrayOutputStream bufStream=null;
        
        try{
            URL url=new URL(urlSpec);
            
            urlConnection=(HttpURLConnection)url.openConnection();
            
            urlConnection.setRequestMethod("GET");
            
            urlConnection.connect();
            
            gotStream=urlConnection.getInputStream();
            bufStream=new ByteArrayOutputStream();
            
            while(true){
                int readSize=gotStream.read(bytes);
                if(readSize<=0)
                    break;
                bufStream.write(bytes,0,readSize);
            }
            bufStream.close();
            gotStream.close();
            
            urlConnection.disconnect();
            
            return bufStream.toByteArray();
        }
        catch(Exception e1){
            try{
                if(urlConnection!=null)
                    urlConnection.disconnect();
                if(gotStream!=null)
                    gotStream.close();
                if(bufStream!=null)
                    bufStream.close();
                
                return null;
            }
            catch(Exception e2){
                return null;
            }
        }
    }
}
