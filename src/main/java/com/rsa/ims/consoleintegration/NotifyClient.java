package com.rsa.ims.consoleintegration;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * NotifyClient is a thread that is used to send a notification to a list of URLs<br>
 * 
 * It uses {@link HttpClient} to send a empty {@link PostMethod} on the URL 
 *
 */
public class NotifyClient extends Thread
{
   /**
    * Each URL gets a new HttpClient and an empty-bodied POST; the response status is only traced.
    */
   private static TraceLog trace = TraceLog.getTraceLogger(NotifyClient.class);
   
   private ArrayList urllist = null;

   /**
    *
    * @param urllist the URLs to notify
    */
   public NotifyClient(ArrayList urllist)
   {
      this.urllist = urllist;
   }

   /**
    * Posts to each URL in turn; failures are logged and do not stop the remaining notifications.
    */
   @Override
   public void run()
   {
      // A null or empty list makes the thread end at once.
      if (urllist != null && urllist.size() > 0)
      {
         for (int i = 0; i < urllist.size(); i++)
         {
            try
            {
               HttpClient client = new HttpClient();
               // Throws ClassCastException for non-String elements, which the catch below logs
               // before moving on.
               PostMethod post = new PostMethod((String) urllist.get(i));
               // The connection is never released; each client is dropped after one request.
               client.executeMethod(post);

               trace.log(Level.VERBOSE, post.getStatusLine().toString());
            }
            catch (Exception e)
            {
               trace.log(Level.ERROR, e.getMessage(), e);
            }
         }
      }
   }
}
