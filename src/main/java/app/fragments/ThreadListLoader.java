/*
 * Loads the conversation threads of one device in the background and caches each device's result
 * in a static map. On a cache miss it posts the cache key to the threads endpoint and decrypts the
 * payload when it is marked encrypted. It then parses each entry into a Conversation. Failures go
 * to CrashReporter, and the caller gets whatever list was built so far.
 */
package app.fragments;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.base.BaseLoader;
import crypto.CryptoException;
import app.model.push.Conversation;
import app.model.push.Device;
import app.resources.ApiClient;
import app.util.CrashReporter;
import app.util.EndToEndCrypto;
import app.util.HttpClient;
import app.util.WrappedException;
import org.json.JSONArray;
import org.json.JSONObject;

public class ThreadListLoader extends BaseLoader<List<Conversation>> {
   /**
    * Keyed by the device iden plus "_threads"; shared by all instances and guarded by the class
    * lock.
    */
   public static Map<String, List<Conversation>> threadCache = new HashMap();
   private final Device device;

   public ThreadListLoader(Context context, Device device) {
      super(context);
      this.device = device;
   }

   @Override
   public List<Conversation> loadInBackground() {
      ArrayList threads = new ArrayList();

      try {
         StringBuilder keyBuilder = new StringBuilder();
         keyBuilder.append(this.device.iden);
         keyBuilder.append("_threads");
         // A device with iden "d1" gives the key "d1_threads", which is both the cache key and the
         // request's "key" value.
         String cacheKey = keyBuilder.toString();
         synchronized(ThreadListLoader.class) {
            if (threadCache.containsKey(cacheKey)) {
               // Returns a copy so callers can change the list without altering the cached one.
               threads.addAll(threadCache.get(cacheKey));
               return threads;
            }
         }

         // The lock is held only around map access, so two loads of the same key that both miss
         // will each fetch, and the later put wins.
         JSONObject request = new JSONObject();
         request.put("key", cacheKey);
         HttpClient.HttpResponse response = HttpClient.newAuthorizedRequest(ApiClient.getThreadsUrl()).postJson(request);
         // An unsuccessful response returns the empty list and caches nothing, so the next load
         // asks the server again.
         if (response.isSuccessful()) {
            JSONObject data = response.getJson().getJSONObject("data");
            // Encrypted payloads carry the real thread list inside "ciphertext"
            if (data.optBoolean("encrypted")) {
               // Without an encryption password the user is notified and loading stops through the
               // catch below.
               if (!EndToEndCrypto.isEncryptionEnabled()) {
                  EndToEndCrypto.notifyNoPassword();
                  throw new WrappedException("End-to-end encryption password needed");
               }

               try {
                  JSONObject decrypted = new JSONObject(EndToEndCrypto.decrypt(data.getString("ciphertext")));
                  data = decrypted;
               } catch (CryptoException e) {
                  EndToEndCrypto.notifyPasswordMismatch();
                  throw new WrappedException("Decryption failed");
               }
            }

            JSONArray threadArray = data.getJSONArray("threads");
            int i = 0;

            // The cache is written only after every entry has been parsed; a failure partway skips
            // the put, and the partly filled list is returned by the catch path.
            while(true) {
               if (i >= threadArray.length()) {
                  synchronized(ThreadListLoader.class) {
                     // Stores a copy so the caller's list can change without affecting the cache.
                     ArrayList copy = new ArrayList(threads.size());
                     copy.addAll(threads);
                     threadCache.put(cacheKey, copy);
                  }
                  break;
               }

               JSONObject thread = threadArray.getJSONObject(i);
               threads.add(new Conversation(thread));
               ++i;
            }
         }
      } catch (Exception e) {
         // Every failure, including the two thrown above, is reported here instead of being
         // propagated, so the caller always gets a list.
         CrashReporter.reportException(e);
      }

      return threads;
   }
}
