/*
 * Runs each server operation of a classified-ads client in its own AsyncTask. In doInBackground,
 * each task builds a fresh GBWebService request from an extView/extTask pair and a taskData JSON
 * object, then sends it while forwarding transfer progress. If validateResponse accepts the reply,
 * the task turns it into parsed rows via GBCaching, a raw JSONObject, or rows in the local cache
 * tables. onPostExecute then reports progress 100 and passes getResponseCode(), getErrorMessage()
 * and the result to the WebCallListener. The search, user-ads, my-ads and ads-count calls also go
 * through the inherited paging state and the isCalling flag. Values such as the user ID, uuid,
 * gcmRegId and saved coordinates are read from SmartApplication's shared preferences when each
 * request is built.
 */
package com.fensazo.library;

import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.fensazo.caching.GBCaching;
import com.fensazo.common.PagingProvider;
import com.fensazo.smart.SmartApplication;
import com.fensazo.weservice.GBWebService;
import com.fensazo.weservice.ProgressListener;
import com.fensazo.weservice.WebCallListener;
import com.iceteck.silicompressorr.SiliCompressor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on PagingProvider for the paging counters, validateResponse, getResponseCode,
 * getErrorMessage and getRandomId, none of which are declared here. Each request method reports
 * through its WebCallListener rather than a return value. The paged methods call the listener
 * before returning when no page is left. Only isCalling and getTotalAdCount answer synchronously.
 */
public class GBDataProvider extends PagingProvider {

    /**
     * Kept for the lifetime of the provider and captured by every task. It builds each
     * GBWebService and GBCaching and the Geocoder, and gives SiliCompressor both a context and its
     * cache directory. The same context is also handed to the PagingProvider constructor.
     */
    private Context mContext;
    /**
     * Busy flag used only by the paged calls. It is set on the calling thread just before a paged
     * task is created and cleared in that task's onPostExecute, so it stays true for the whole
     * round trip. Non-paged calls never touch it, and the no-more-pages branch leaves it
     * unchanged.
     */
    private boolean isCalling = false;

    public GBDataProvider(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Reports the busy flag. It is true only between the start of a paged request and that
     * request's onPostExecute, so a caller can check it before asking for another page.
     */
    public boolean isCalling() {
        return isCalling;
    }

    /**
     * Sends the initialize/all request with both given strings passed through unchanged plus
     * device details from preferences. On success it stores the reply in the local category and
     * city tables and the theme preference. The listener always gets null for both result slots,
     * so callers read the cache afterwards.
     */
    public void getInitialData(final String isinitialrequest, final String lastrequesttime, final WebCallListener target) {
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> task = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                super.onPostExecute(result);
                // Jumps to 100 only after doInBackground has finished caching; the transfer
                // callback below never reports 100 because it caps at 95.
                target.onProgressUpdate(100);
                // Response code and error message are read here on the main thread, after the
                // background work is done. Both result slots are null because this call's output
                // lives in the cache tables and preferences.
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
            }

            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                // reset comes before the first addWSParam on each new connection; every request in
                // this class follows the same order of reset, extView, extTask, taskData, then
                // WSCall.
                webConnection.reset();
                webConnection.addWSParam("extView", "initialize");
                webConnection.addWSParam("extTask", "all");
                JSONObject jsonData = new JSONObject();
                // All puts share one try block with an empty catch. If one throws, the later keys
                // are skipped, but the request is still sent with the keys already set.
                try {
                    jsonData.put("lastrequesttime", lastrequesttime);
                    jsonData.put("isinitialrequest", isinitialrequest);
                    // Each preference read falls back to an empty string when the key was never
                    // stored. So a fresh install still sends user, device_id and macid, just with
                    // empty values.
                    jsonData.put("user", SmartApplication.readSharedPreferences().getString("userID", ""));
                    jsonData.put("platform", "android");
                    // SDK_INT is an int, so platform_os_version goes out as a JSON number while
                    // the other device fields are strings.
                    jsonData.put("platform_os_version", Build.VERSION.SDK_INT);
                    jsonData.put("device_id", SmartApplication.readSharedPreferences().getString("uuid", ""));
                    jsonData.put("fensazo_version", 89);
                    jsonData.put("macid", SmartApplication.readSharedPreferences().getString("gcmRegId", ""));

                } catch (Exception e) {

                }

                // The whole JSON object travels under the single taskData parameter, while extView
                // and extTask choose the server operation.
                webConnection.addWSParam("taskData", jsonData);
                // WSCall runs synchronously inside doInBackground, and this listener fires on the
                // worker thread, unlike the calls in onPostExecute. Values of 100 or more are
                // reported as 95 and smaller ones pass through cast to int: 42 stays 42, while 100
                // becomes 95. The final 100 is left for onPostExecute.
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                // Parsing and caching happen only when validateResponse accepts the reply.
                // Otherwise nothing is written, and the listener learns the outcome from the
                // response code alone.
                if (validateResponse(webConnection.getJsonObject())) {
                    try {
                        GBCaching gbCacheData = new GBCaching(mContext);
                        JSONObject jsonObject = webConnection.getJsonObject();
                        // All three steps depend on the data object, and they run in order. A
                        // missing category array throws before anything is cached. A missing citys
                        // array or theme object throws after the earlier steps, so categories can
                        // be stored without cities, or both without the theme.
                        JSONObject data = jsonObject.getJSONObject("data");
                        gbCacheData.cacheData(data.getJSONArray("category"), false, "fensazo_categories");
                        gbCacheData.cacheData(data.getJSONArray("citys"), false, "fensazo_cities");
                        SmartApplication.readSharedPreferences().getString("currentLocation", "");
                        // The theme name replaces any earlier value of the theme preference. This
                        // is the only preference this class writes.
                        SmartApplication.writeSharedPreferences("theme", data.getJSONObject("theme").getString("name"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Always null here; onPostExecute passes null lists whatever happens in this
                // method.
                return null;
            }


        };

        // execute uses AsyncTask's default executor, which from Honeycomb on runs tasks one after
        // another. This task therefore waits behind any other task started with plain execute.
        task.execute((Void[]) null);

    }

    /**
     * Reloads only the category list for the given location and rewrites the fensazo_categories
     * table from the reply. The listener gets null results, as with getInitialData.
     */
    public void getCategories(final String location, final WebCallListener target) {
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> task = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                // Both result slots are null because the categories are read from the cache table
                // rather than passed here.
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
            }

            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "category");
                webConnection.addWSParam("extTask", "list");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("location", location);
                    jsonData.put("user", SmartApplication.readSharedPreferences().getString("userID", ""));

                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                if (validateResponse(webConnection.getJsonObject())) {
                    try {
                        GBCaching gbCacheData = new GBCaching(mContext);
                        JSONObject jsonObject = webConnection.getJsonObject();
                        // Here data is itself the category array, unlike the initialize reply,
                        // where categories sit under data.category. getTotalAdCount later sums
                        // this table's cat_ad_count column.
                        gbCacheData.cacheData(jsonObject.getJSONArray("data"), false, "fensazo_categories");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Fetches the supplier list for the user stored in preferences. The parsed rows go to the
     * listener, or null when validation or parsing fails.
     */
    public void getSuppliers(final WebCallListener target) {
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> task = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                // The parsed list goes in the third argument and the JSON slot is null, the layout
                // every list-returning call here uses.
                target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
            }

            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "user");
                webConnection.addWSParam("extTask", "getsupplierlist");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("user", SmartApplication.readSharedPreferences().getString("userID", ""));

                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                // Stays null unless both validation and parseData succeed, so the listener must
                // cope with a null list.
                ArrayList<HashMap<String, String>> gbSupplierList = null;
                if (validateResponse(webConnection.getJsonObject())) {
                    try {
                        GBCaching gbCacheData = new GBCaching(mContext);
                        JSONObject jsonObject = webConnection.getJsonObject();
                        // Only parseData is used here, not cacheData, so the rows go straight to
                        // the listener instead of into a table.
                        gbSupplierList = gbCacheData.parseData(jsonObject.getJSONArray("data"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return gbSupplierList;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Lists favourites for the user ID passed in by the caller, not the one in preferences. Parsed
     * rows go to the listener.
     */
    public void getFavourites(final String userID, final WebCallListener target) {
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> task = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
            }

            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "classified");
                webConnection.addWSParam("extTask", "favouritelist");
                JSONObject jsonData = new JSONObject();
                try {
                    // A null userID makes put drop the key, so the request would go out with an
                    // empty taskData.
                    jsonData.put("user", userID);

                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                ArrayList<HashMap<String, String>> gbFavouriteData = null;
                if (validateResponse(webConnection.getJsonObject())) {
                    try {
                        GBCaching gbCacheData = new GBCaching(mContext);
                        JSONObject jsonObject = webConnection.getJsonObject();
                        gbFavouriteData = gbCacheData.parseData(jsonObject.getJSONArray("data"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return gbFavouriteData;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Sends the rmfavouriteall task with only a user and no adid, in contrast to
     * removeFromFavoutite, which names one ad.
     */
    public void removeFavourites(final String userID, final WebCallListener target) {
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> task = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
            }

            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "classified");
                webConnection.addWSParam("extTask", "rmfavouriteall");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("user", userID);

                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                // The validation result is ignored and null is returned. onCallComplete therefore
                // gets a null list, and success shows only in the response code and error message.
                validateResponse(webConnection.getJsonObject());
                return null;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Identifies the image by the ad ID and the image value the caller passes; no user key is
     * sent. Only the response state comes back.
     */
    public void deleteImage(final String adID, final String imagedeleteid, final WebCallListener target) {
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> task = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
            }

            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "classified");
                webConnection.addWSParam("extTask", "removeimg");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("adid", adID);
                    jsonData.put("image", imagedeleteid);

                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                // Called for its effect on the response state; nothing from the reply body reaches
                // the listener.
                validateResponse(webConnection.getJsonObject());
                return null;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Lists notifications for the given user as parsed rows. The result is null when validation
     * fails or data is not an array.
     */
    public void getNotifications(final String userID, final WebCallListener target) {
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> task = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
            }

            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "classified");
                webConnection.addWSParam("extTask", "notificationlist");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("user", userID);

                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                ArrayList<HashMap<String, String>> gbNotificationData = null;
                if (validateResponse(webConnection.getJsonObject())) {
                    try {
                        GBCaching gbCacheData = new GBCaching(mContext);
                        JSONObject jsonObject = webConnection.getJsonObject();
                        // A data member that is not an array makes getJSONArray throw into the
                        // catch, leaving the result null.
                        gbNotificationData = gbCacheData.parseData(jsonObject.getJSONArray("data"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return gbNotificationData;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Lists messages for the user through messages/list. getConversations narrows the same view to
     * one ad and one counterpart with messages/detail.
     */
    public void getMessages(final String userID, final WebCallListener target) {
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> task = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {


            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
            }

            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "messages");
                webConnection.addWSParam("extTask", "list");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("user", userID);

                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                // Null until validation and parsing both succeed; the same rule applies to every
                // parsed list in this class.
                ArrayList<HashMap<String, String>> gbMeesageData = null;
                if (validateResponse(webConnection.getJsonObject())) {
                    try {
                        GBCaching gbCacheData = new GBCaching(mContext);
                        JSONObject jsonObject = webConnection.getJsonObject();
                        gbMeesageData = gbCacheData.parseData(jsonObject.getJSONArray("data"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return gbMeesageData;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Loads one ad as userID sees it (userID null: logged out, key left out).
     */
    public void getProductDetails(final String userID, final String adid, final WebCallListener target) {
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> task = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
            }

            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "classified");
                webConnection.addWSParam("extTask", "detail");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("user", userID);
                    jsonData.put("adid", adid);

                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                ArrayList<HashMap<String, String>> gbProductListData = null;
                if (validateResponse(webConnection.getJsonObject())) {
                    try {
                        GBCaching gbCacheData = new GBCaching(mContext);
                        JSONObject jsonObject = webConnection.getJsonObject();
                        // data is read as an object here, not an array, so an array-shaped reply
                        // would throw into the catch and leave the result null.
                        gbProductListData = gbCacheData.parseData(jsonObject.getJSONObject("data"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return gbProductListData;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Sends the viewer, the ad and the other party under userto; the three keys together select
     * one conversation, returned as parsed rows.
     */
    public void getConversations(final String userID, final String adid, final String userto, final WebCallListener target) {
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> task = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
            }

            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "messages");
                webConnection.addWSParam("extTask", "detail");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("user", userID);
                    jsonData.put("adid", adid);
                    jsonData.put("userto", userto);

                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                ArrayList<HashMap<String, String>> gbConversationData = null;
                if (validateResponse(webConnection.getJsonObject())) {
                    try {
                        GBCaching gbCacheData = new GBCaching(mContext);
                        JSONObject jsonObject = webConnection.getJsonObject();
                        // As in getMessages, the reply's data array is parsed; a failure in either
                        // validation or parsing yields null.
                        gbConversationData = gbCacheData.parseData(jsonObject.getJSONArray("data"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return gbConversationData;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Adds one ad to the given user's favourites. Like the other write calls, it returns no body,
     * only the response state.
     */
    public void addtoFavoutite(final String userID, final String adid, final WebCallListener target) {
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> task = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                // Null for both slots; the caller decides success from the response code.
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
            }

            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "classified");
                webConnection.addWSParam("extTask", "addfavourite");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("user", userID);
                    jsonData.put("adid", adid);

                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                validateResponse(webConnection.getJsonObject());
                return null;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Removes one ad, named by adid, from the user's favourites; rmfavouriteall in
     * removeFavourites sends no adid.
     */
    public void removeFromFavoutite(final String userID, final String adid, final WebCallListener target) {
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> task = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
            }

            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "classified");
                webConnection.addWSParam("extTask", "rmfavourite");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("user", userID);
                    jsonData.put("adid", adid);

                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                validateResponse(webConnection.getJsonObject());
                return null;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Sends the report text unchanged together with user and ad; only the response state comes
     * back.
     */
    public void reportAd(final String userID, final String adid, final String report, final WebCallListener target) {
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> task = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
            }

            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "classified");
                webConnection.addWSParam("extTask", "report");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("user", userID);
                    jsonData.put("adid", adid);
                    jsonData.put("report", report);

                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                validateResponse(webConnection.getJsonObject());
                return null;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Asks the server to delete the ad for the given user; the listener gets null results.
     */
    public void deleteAd(final String userID, final String adid, final WebCallListener target) {
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> task = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
            }

            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "classified");
                webConnection.addWSParam("extTask", "delete");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("user", userID);
                    jsonData.put("adid", adid);

                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                validateResponse(webConnection.getJsonObject());
                return null;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Sends the status and adid unchanged and no user key. The server's answer is seen only in the
     * response code and message.
     */
    public void activeInactiveAd(final String adid, final String status, final WebCallListener target) {
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> task = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
            }

            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "classified");
                webConnection.addWSParam("extTask", "changestatus");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("status", status);
                    jsonData.put("adid", adid);

                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                validateResponse(webConnection.getJsonObject());
                return null;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Sends one message from user to userto about the ad. Nothing from the reply body reaches the
     * listener.
     */
    public void sendMessage(final String userID, final String adid, final String userto, final String message, final WebCallListener target) {
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> task = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
            }

            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "messages");
                webConnection.addWSParam("extTask", "send");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("user", userID);
                    jsonData.put("adid", adid);
                    jsonData.put("userto", userto);
                    jsonData.put("message", message);

                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                validateResponse(webConnection.getJsonObject());
                return null;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Searches ads one page at a time. Every filter argument is passed through, and a few keys are
     * filled from preferences and the geocoder. When hasNextPage() is false, the method reports
     * completion at once with a null list instead of sending anything.
     */
    public void getProductList(final String city, final String searchText, final String category, final String sortedBy, final String userID, final String priceHigh, final String priceLow,
                               final String withImage, final String location, final String cladModelBrand, final String cladModelYear, final String cladFuel,
                               final String cladDriven, final String cladFurnished, final String cladRooms, final String cladSqft, final String cladJobType, final String conditionType, final String searchRadius, final WebCallListener target) {
        // Gate on the inherited paging state. After each successful reply, setPagingParams below
        // records the new total, which decides whether the next call goes out.
        if (hasNextPage()) {
            // Raised before the task is built, so isCalling is already true when this method
            // returns.
            isCalling = true;
            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> task = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                    super.onPostExecute(result);
                    // Cleared before the listener runs, so a listener that immediately asks for
                    // the next page sees isCalling as false.
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
                }

                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                    GBWebService webConnection = new GBWebService(mContext);
                    webConnection.reset();
                    webConnection.addWSParam("extView", "classified");
                    webConnection.addWSParam("extTask", "search");
                    JSONObject jsonData = new JSONObject();
                    try {
                        jsonData.put("limit", getPageLimit());
                        // start is the page number itself here, whereas the user-ads and my-ads
                        // calls send an item offset computed from it.
                        jsonData.put("start", getPageNo());
                        jsonData.put("location", city);
                        jsonData.put("srchtxt", searchText);
                        jsonData.put("category", category);
                        jsonData.put("filter", sortedBy);
                        // This user value is replaced a few lines down by the userID from
                        // preferences, because put overwrites an existing key.
                        jsonData.put("user", userID);
                        jsonData.put("highprice", priceHigh);
                        jsonData.put("lowprice", priceLow);
                        jsonData.put("withimage", withImage);

                        jsonData.put("clad_model", cladModelBrand);
                        jsonData.put("clad_model_year", cladModelYear);
                        jsonData.put("clad_fuel", cladFuel);
                        jsonData.put("clad_driven", cladDriven);
                        jsonData.put("clad_furnished", cladFurnished);
                        jsonData.put("clad_rooms", cladRooms);
                        jsonData.put("clad_sqft", cladSqft);
                        jsonData.put("clad_job_type", cladJobType);
                        jsonData.put("clad_condition", conditionType);
                        jsonData.put("locality", location);
                        // rand_key carries the inherited getRandomId() value on each page request.
                        jsonData.put("rand_key", getRandomId());

                        jsonData.put("user", SmartApplication.readSharedPreferences().getString("userID", ""));
                        // Saved coordinates are strings defaulting to "0". If the locality
                        // geocodes below, they are overwritten with double values, so the JSON
                        // type of latitude and longitude depends on the path taken.
                        jsonData.put("latitude", SmartApplication.readSharedPreferences().getString("latitude", "0"));
                        jsonData.put("longitude", SmartApplication.readSharedPreferences().getString("longitude", "0"));

                        // Only a locality that is neither null nor empty triggers geocoding;
                        // TextUtils.isEmpty treats both the same.
                        if (!TextUtils.isEmpty(location)) {
                            try {
                                Geocoder geoCoder = new Geocoder(mContext);
                                // The lookup blocks while it resolves the name, which is why it
                                // runs in doInBackground. Its failures are caught in this inner
                                // block, so the outer try still goes on to the radius step.
                                List<Address> addresses = geoCoder.getFromLocationName(location, 5);
                                if (addresses != null) {
                                    // With an empty list this get throws, and the inner catch
                                    // leaves the preference coordinates in place.
                                    Address address = addresses.get(0);
                                    jsonData.put("latitude", address.getLatitude());
                                    jsonData.put("longitude", address.getLongitude());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // searchRadius must parse as an int. "25" adds radius_area "25" as a
                        // string, while "0" or a negative value leaves the key out. A null or
                        // non-numeric value throws NumberFormatException into the outer catch;
                        // this is the last step, so every other key is already set.
                        if (Integer.parseInt(searchRadius) > 0) {
                            jsonData.put("radius_area", searchRadius);
                        }

                    } catch (Exception e) {

                    }

                    // The request goes out even if the try above failed partway, carrying whatever
                    // keys were set before the failure.
                    webConnection.addWSParam("taskData", jsonData);
                    webConnection.WSCall(new ProgressListener() {
                        @Override
                        public void transferred(long num) {
                            if (num >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) num);
                            }
                        }
                    });

                    ArrayList<HashMap<String, String>> gbProductListData = null;
                    if (validateResponse(webConnection.getJsonObject())) {
                        try {
                            // total arrives as a string and is parsed; a reply with "37" is stored
                            // as setPagingParams(10, 37). If total is absent or not numeric, the
                            // exception skips both the paging update and parsing, so the list
                            // stays null.
                            setPagingParams(10, Integer.parseInt(webConnection.getJsonObject().getString("total")));
                            GBCaching gbCacheData = new GBCaching(mContext);
                            JSONObject jsonObject = webConnection.getJsonObject();
                            gbProductListData = gbCacheData.parseData(jsonObject.getJSONArray("data"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return gbProductListData;
                }


            };

            // From Honeycomb on, paged searches run on THREAD_POOL_EXECUTOR, so they do not queue
            // behind tasks started with plain execute. On older releases, execute already ran
            // tasks in parallel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            }
            else
                task.execute((Void[]) null);
        } else {

            // No page left, so nothing is sent. The listener is called synchronously on the
            // caller's thread with a null list and whatever response code and error message the
            // provider currently holds.
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }

    }

    /**
     * Paged my-ads listing that sends uid alongside user and status. It otherwise follows the same
     * gate, busy flag and paging update as getMyProductList, without category or search text.
     */
    public void getUserProductList(final String uid, final String user, final String status, final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;
            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> task = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                    super.onPostExecute(result);
                    // Reset before the listener runs, as in getProductList, so the next page can
                    // be requested from inside the callback.
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
                }

                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                    GBWebService webConnection = new GBWebService(mContext);
                    webConnection.reset();
                    webConnection.addWSParam("extView", "classified");
                    webConnection.addWSParam("extTask", "myads");
                    JSONObject jsonData = new JSONObject();
                    try {
                        jsonData.put("uid", uid);
                        jsonData.put("limit", getPageLimit());
                        // start is an item offset: page 1 gives 0, and page 3 gives (3 - 1) * 10 =
                        // 20. This matches the 10 passed to setPagingParams below.
                        jsonData.put("start", (getPageNo() - 1) * 10);
                        jsonData.put("user", user);
                        jsonData.put("status", status);

                    } catch (Exception e) {

                    }

                    webConnection.addWSParam("taskData", jsonData);
                    webConnection.WSCall(new ProgressListener() {
                        @Override
                        public void transferred(long num) {
                            if (num >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) num);
                            }
                        }
                    });

                    ArrayList<HashMap<String, String>> gbProductListData = null;
                    if (validateResponse(webConnection.getJsonObject())) {
                        try {
                            // Stores the server's total so hasNextPage can answer on the next
                            // call. A non-numeric total throws here and leaves the paging state
                            // unchanged.
                            setPagingParams(10, Integer.parseInt(webConnection.getJsonObject().getString("total")));
                            GBCaching gbCacheData = new GBCaching(mContext);
                            JSONObject jsonObject = webConnection.getJsonObject();
                            gbProductListData = gbCacheData.parseData(jsonObject.getJSONArray("data"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return gbProductListData;
                }


            };

            // Same executor choice as the search: parallel from Honeycomb on, so a page load is
            // not held up by serial tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            }
            else
                task.execute((Void[]) null);
        } else
        {

            // Synchronous completion with a null list when no page remains; isCalling is not
            // touched on this path.
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }

    }

    /**
     * Convenience form that passes null category and search text, which the main overload sends as
     * empty strings.
     */
    public void getMyProductList(final String user, final String status, final WebCallListener target) {
        getMyProductList(user, status, null, null, target);
    }

    /**
     * Paged listing of the user's ads filtered by status and, optionally, category and search
     * text. It offsets by (page - 1) * 10 and stores the returned total after each successful
     * reply.
     */
    public void getMyProductList(final String user, final String status, final String category, final String searchtxt, final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;
            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> task = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                    super.onPostExecute(result);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
                }

                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                    GBWebService webConnection = new GBWebService(mContext);
                    webConnection.reset();
                    webConnection.addWSParam("extView", "classified");
                    webConnection.addWSParam("extTask", "myads");
                    JSONObject jsonData = new JSONObject();
                    try {
                        jsonData.put("limit", getPageLimit());
                        jsonData.put("start", (getPageNo() - 1) * 10);
                        jsonData.put("user", user);
                        jsonData.put("status", status);
                        // Null or empty category and search text are sent as empty strings, so
                        // both keys are always present. A null value given to put would remove the
                        // key instead.
                        if (!TextUtils.isEmpty(category)) {
                            jsonData.put("category", category);
                        } else {
                            jsonData.put("category", "");
                        }
                        if (!TextUtils.isEmpty(searchtxt)) {
                            jsonData.put("srchtxt", searchtxt);
                        } else {
                            jsonData.put("srchtxt", "");
                        }
                    } catch (Exception e) {

                    }

                    webConnection.addWSParam("taskData", jsonData);
                    webConnection.WSCall(new ProgressListener() {
                        @Override
                        public void transferred(long num) {
                            if (num >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) num);
                            }
                        }
                    });

                    ArrayList<HashMap<String, String>> gbProductListData = null;
                    if (validateResponse(webConnection.getJsonObject())) {
                        try {
                            // Total parsing and row parsing share one try block, so a bad total
                            // also leaves the returned list null.
                            setPagingParams(10, Integer.parseInt(webConnection.getJsonObject().getString("total")));
                            GBCaching gbCacheData = new GBCaching(mContext);
                            JSONObject jsonObject = webConnection.getJsonObject();
                            gbProductListData = gbCacheData.parseData(jsonObject.getJSONArray("data"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return gbProductListData;
                }


            };

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            }
            else
                task.execute((Void[]) null);
        } else
        {

            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }

    }

    /**
     * Fetches the user's ad counts and returns the whole validated reply as a JSONObject. It is
     * gated by hasNextPage() and toggles isCalling like the list calls, but never calls
     * setPagingParams. It therefore depends on the paging state left by the provider's earlier
     * calls.
     */
    public void getUserAdsCount(final String userID, final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;
            AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {

                @Override
                protected void onPostExecute(JSONObject result) {
                    super.onPostExecute(result);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    // The JSON goes in the fourth argument and the list slot is null, the reverse
                    // of the list calls.
                    target.onCallComplete(getResponseCode(), getErrorMessage(), null, result);
                }

                @Override
                protected JSONObject doInBackground(Void... params) {
                    GBWebService webConnection = new GBWebService(mContext);
                    webConnection.reset();
                    webConnection.addWSParam("extView", "classified");
                    webConnection.addWSParam("extTask", "myadscount");
                    JSONObject jsonData = new JSONObject();
                    try {
                        jsonData.put("user", userID);

                    } catch (Exception e) {

                    }

                    webConnection.addWSParam("taskData", jsonData);
                    webConnection.WSCall(new ProgressListener() {
                        @Override
                        public void transferred(long num) {
                            if (num >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) num);
                            }
                        }
                    });

                    JSONObject jAdsCounts = null;
                    if (validateResponse(webConnection.getJsonObject())) {
                        try {
                            // The full reply object is returned, not just its data member, so the
                            // caller picks the counts out itself.
                            jAdsCounts = webConnection.getJsonObject();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return jAdsCounts;
                }


            };

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            }
            else
                task.execute((Void[]) null);
        } else {

            // When no page remains, the counts request is skipped and the listener gets a null
            // JSON result at once.
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }

    }

    /**
     * Uploads the file at filepath with the classified/uploadimage task, through the WSCall
     * overload that takes a path. The validated reply comes back as a JSONObject, or null when
     * validation fails.
     */
    public void uploadImage(final String filepath, final String angle, final WebCallListener target) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, result);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "classified");
                webConnection.addWSParam("extTask", "uploadimage");
                JSONObject jsonData = new JSONObject();
                try {
                    // putOpt skips the key when angle is null, so a missing rotation sends an
                    // empty taskData rather than throwing.
                    jsonData.putOpt("angle", angle);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                webConnection.addWSParam("taskData", jsonData);
                // The path goes to WSCall unchanged and uncompressed, unlike in
                // uploadProfileImage. This task runs on the default serial executor.
                webConnection.WSCall(filepath, new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                JSONObject jResponce = null;
                if (validateResponse(webConnection.getJsonObject())) {
                    try {
                        jResponce = webConnection.getJsonObject();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return jResponce;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Compresses the chosen image, then uploads it as the stored user's profile image. The
     * validated reply is passed to the listener as a JSONObject.
     */
    public void uploadProfileImage(final String filepath, final int angle, final WebCallListener target) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, result);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                // Compression runs first, on the worker thread, and writes into the app's cache
                // directory. The returned path, not filepath, is what WSCall uploads.
                String compressedPath = SiliCompressor.with(mContext).compress(filepath, mContext.getCacheDir());
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "user");
                webConnection.addWSParam("extTask", "uploadprofileimage");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("user", SmartApplication.readSharedPreferences().getString("userID", ""));
                    // angle is sent only when positive, and as a string: 90 becomes "90", while 0
                    // leaves the key out.
                    if (angle > 0) {
                        jsonData.put("angle", "" + angle);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(compressedPath, new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                JSONObject jResponce = null;
                if (validateResponse(webConnection.getJsonObject())) {
                    try {
                        jResponce = webConnection.getJsonObject();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return jResponce;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Takes only a listener; the user and the gcmRegId value both come from preferences. The
     * validated reply goes back as JSON.
     */
    public void removeProfileImage(final WebCallListener target) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, result);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "user");
                webConnection.addWSParam("extTask", "removeProfileImage");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("user", SmartApplication.readSharedPreferences().getString("userID", ""));
                    jsonData.put("macid", SmartApplication.readSharedPreferences().getString("gcmRegId", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                JSONObject jResponce = null;
                if (validateResponse(webConnection.getJsonObject())) {
                    try {
                        jResponce = webConnection.getJsonObject();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return jResponce;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Posts a new ad with every form field plus device coordinates given as doubles. The validated
     * reply is returned as a JSONObject, or null if validation fails.
     */
    public void submitFreeAd(final String userID, final String title, final String details, final String category, final String price, final String cladModelBrand, final String cladModelYear,
                             final String cladFuel, final String cladDriven, final String cladFurnished, final String cladRooms, final String cladSqft, final String cladJobType, final String city, final String location
            , final String name, final String number, final String conditionType, final String images, final double al_latitude, final double al_longitude, final String supplierId, final String purchasePrice, final WebCallListener target) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, result);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "classified");
                webConnection.addWSParam("extTask", "add");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("user", userID);
                    jsonData.put("title", title);
                    jsonData.put("description", details);
                    jsonData.put("category", category);
                    jsonData.put("price", price);
                    jsonData.put("clad_model", cladModelBrand);
                    jsonData.put("clad_model_year", cladModelYear);
                    jsonData.put("clad_fuel", cladFuel);
                    jsonData.put("clad_driven", cladDriven);
                    jsonData.put("clad_furnished", cladFurnished);
                    jsonData.put("clad_rooms", cladRooms);
                    jsonData.put("clad_sqft", cladSqft);
                    jsonData.put("clad_job_type", cladJobType);
                    jsonData.put("clad_condition", conditionType);
                    jsonData.put("city", city);
                    jsonData.put("locality", location);
                    jsonData.put("name", name);
                    jsonData.put("mobile", number);
                    jsonData.put("images", images);
                    // put with a double throws for NaN or infinite values. The outer catch would
                    // swallow that and leave all later keys unset.
                    jsonData.put("latitude", al_latitude);
                    jsonData.put("longitude", al_longitude);
                    jsonData.put("supplier_id", supplierId);
                    jsonData.put("purchase_price", purchasePrice);

                    // Without a device position the locality is geocoded instead.
                    if (al_latitude == 0 && al_longitude == 0 && !TextUtils.isEmpty(location)) {
                        try {
                            Geocoder geoCoder = new Geocoder(mContext);
                            // This is the same lookup as in the search: the first of up to five
                            // matches is used. An empty list or any failure keeps the zero
                            // coordinates.
                            List<Address> addresses = geoCoder.getFromLocationName(location, 5);
                            if (addresses != null) {
                                Address address = addresses.get(0);
                                jsonData.put("latitude", address.getLatitude());
                                jsonData.put("longitude", address.getLongitude());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {

                }
                // Sent whether or not the geocoding succeeded; the coordinates are whichever were
                // set last.
                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                JSONObject jResponce = null;
                if (validateResponse(webConnection.getJsonObject())) {
                    try {
                        jResponce = webConnection.getJsonObject();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return jResponce;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Takes the same fields as submitFreeAd plus adid, but no coordinates from the caller. It
     * starts from the stored preference strings and geocodes the locality when one is given.
     */
    public void updateAd(final String userID, final String adid, final String title, final String details, final String category, final String price, final String cladModelBrand, final String cladModelYear,
                         final String cladFuel, final String cladDriven, final String cladFurnished, final String cladRooms, final String cladSqft, final String cladJobType, final String city, final String location, final String name, final String number, final String conditionType, final String images,
                         final String supplierId, final String purchasePrice, final WebCallListener target) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, result);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "classified");
                webConnection.addWSParam("extTask", "update");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("user", userID);
                    jsonData.put("adid", adid);
                    jsonData.put("title", title);
                    jsonData.put("description", details);
                    jsonData.put("category", category);
                    jsonData.put("price", price);
                    jsonData.put("clad_model", cladModelBrand);
                    jsonData.put("clad_model_year", cladModelYear);
                    jsonData.put("clad_fuel", cladFuel);
                    jsonData.put("clad_driven", cladDriven);
                    jsonData.put("clad_furnished", cladFurnished);
                    jsonData.put("clad_rooms", cladRooms);
                    jsonData.put("clad_sqft", cladSqft);
                    jsonData.put("clad_job_type", cladJobType);
                    jsonData.put("city", city);
                    jsonData.put("locality", location);
                    jsonData.put("name", name);
                    jsonData.put("mobile", number);
                    jsonData.put("clad_condition", conditionType);
                    jsonData.put("images", images);
                    jsonData.put("supplier_id", supplierId);
                    jsonData.put("purchase_price", purchasePrice);
                    // Both default to the string "0" when no location has been saved in
                    // preferences.
                    jsonData.put("latitude", SmartApplication.readSharedPreferences().getString("latitude", "0"));
                    jsonData.put("longitude", SmartApplication.readSharedPreferences().getString("longitude", "0"));

                    // Unlike submitFreeAd, the lookup is not limited to missing coordinates. Any
                    // non-empty locality overrides the stored ones whenever the lookup yields a
                    // first match.
                    if (!TextUtils.isEmpty(location)) {
                        try {
                            Geocoder geoCoder = new Geocoder(mContext);
                            List<Address> addresses = geoCoder.getFromLocationName(location, 5);
                            if (addresses != null) {
                                // An empty match list throws on this get, and the catch keeps the
                                // preference values.
                                Address address = addresses.get(0);
                                jsonData.put("latitude", address.getLatitude());
                                jsonData.put("longitude", address.getLongitude());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {

                }
                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                JSONObject jResponce = null;
                if (validateResponse(webConnection.getJsonObject())) {
                    try {
                        jResponce = webConnection.getJsonObject();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return jResponce;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Confirms a posted ad by sending the code as confirmcode, together with user, ad, mobile
     * number and the gcmRegId value. The validated reply goes to the listener.
     */
    public void confirmAd(final String userID, final String adid, final String otp, final String number, final WebCallListener target) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, result);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "classified");
                webConnection.addWSParam("extTask", "confirm");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("user", userID);
                    jsonData.put("adid", adid);
                    jsonData.put("confirmcode", otp);
                    jsonData.put("mobile", number);
                    jsonData.put("macid", SmartApplication.readSharedPreferences().getString("gcmRegId", ""));
                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                JSONObject jResponce = null;
                if (validateResponse(webConnection.getJsonObject())) {
                    try {
                        jResponce = webConnection.getJsonObject();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return jResponce;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Confirms a new account with the code and mobile number. It uses the user view's confirm
     * task, distinct from the classified confirm in confirmAd.
     */
    public void confirmNewUser(final String userID, final String number, final String otp, final WebCallListener target) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, result);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "user");
                webConnection.addWSParam("extTask", "confirm");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("user", userID);
                    jsonData.put("confirmcode", otp);
                    jsonData.put("mobile", number);
                    jsonData.put("macid", SmartApplication.readSharedPreferences().getString("gcmRegId", ""));
                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                JSONObject jResponce = null;
                if (validateResponse(webConnection.getJsonObject())) {
                    try {
                        jResponce = webConnection.getJsonObject();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return jResponce;
            }


        };

        task.execute((Void[]) null);

    }


    /**
     * Verifies a login code, which is sent under the password key. Coordinates come from
     * preferences with empty-string defaults, unlike the "0" used by search and updateAd.
     */
    public void confirmLoginOtp(final String number, final String otp, final WebCallListener target) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, result);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "user");
                webConnection.addWSParam("extTask", "loginotpverification");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("password", otp);
                    jsonData.put("mobile", number);
                    jsonData.put("macid", SmartApplication.readSharedPreferences().getString("gcmRegId", ""));
                    jsonData.put("latitude", SmartApplication.readSharedPreferences().getString("latitude", ""));
                    jsonData.put("longitude", SmartApplication.readSharedPreferences().getString("longitude", ""));
                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });


                // Logs the raw reply at info level before validation, so rejected attempts are
                // logged too.
                Log.i("Otp Confim res",  webConnection.getJsonObject().toString());

                JSONObject jResponce = null;
                if (validateResponse(webConnection.getJsonObject())) {
                    try {
                        jResponce = webConnection.getJsonObject();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return jResponce;
            }


        };

        task.execute((Void[]) null);

    }


    /**
     * Logs in by mobile number with the given coordinates. The password key is added only when the
     * password is non-empty, so the same call can go out without one.
     */
    public void authenticateUser(final String number, final String password, final String latitude, final String longitude, final WebCallListener target) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {


            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, result);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "user");
                webConnection.addWSParam("extTask", "login");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("mobile", number);
                    jsonData.put("latitude", latitude);
                    jsonData.put("longitude", longitude);
                    if (!TextUtils.isEmpty(password)) {
                        jsonData.put("password", password);
                    }
                    jsonData.put("macid", SmartApplication.readSharedPreferences().getString("gcmRegId", ""));

                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });
                // Validation runs for its effect on the response state, but the reply is returned
                // either way. The listener therefore receives the JSON even for a rejected login
                // and must check the response code.
                validateResponse(webConnection.getJsonObject());
                return webConnection.getJsonObject();
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Uses the signup task with fbid set and googleid empty. The city is taken from the
     * currentLocation preference, not from the caller.
     */
    public void authenticateUserFacebook(final String name, final String email, final String fbid, final String latitude, final String longitude, final WebCallListener target) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {


            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, result);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "user");
                webConnection.addWSParam("extTask", "signup");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("name", name);
                    jsonData.put("email", email);
                    jsonData.put("city", SmartApplication.readSharedPreferences().getString("currentLocation", ""));
                    jsonData.put("fbid", fbid);
                    jsonData.put("googleid", "");
                    jsonData.put("latitude", latitude);
                    jsonData.put("longitude", longitude);
                    jsonData.put("macid", SmartApplication.readSharedPreferences().getString("gcmRegId", ""));

                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });
                // As with authenticateUser, the reply body reaches the listener whether or not
                // validation accepted it.
                validateResponse(webConnection.getJsonObject());
                return webConnection.getJsonObject();
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Mirror of the Facebook call: same signup task, googleid set and fbid empty, city from the
     * currentLocation preference.
     */
    public void authenticateUserGoogle(final String name, final String email, final String googleId, final String latitude, final String longitude, final WebCallListener target) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {


            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, result);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "user");
                webConnection.addWSParam("extTask", "signup");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("name", name);
                    jsonData.put("email", email);
                    jsonData.put("city", SmartApplication.readSharedPreferences().getString("currentLocation", ""));
                    jsonData.put("fbid", "");
                    jsonData.put("googleid", googleId);
                    jsonData.put("macid", SmartApplication.readSharedPreferences().getString("gcmRegId", ""));
                    jsonData.put("latitude", latitude);
                    jsonData.put("longitude", longitude);

                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });
                validateResponse(webConnection.getJsonObject());
                return webConnection.getJsonObject();
            }


        };

        task.execute((Void[]) null);

    }


    /**
     * Signs up by mobile number with contact details, taking city from the caller. Unlike the
     * social variants, it sends no macid, and it returns the reply only after validation.
     */
    public void createNewUser(final String name, final String number, final String city, final String email, final String whatsapp, final String latitude, final String longitude, final WebCallListener target) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, result);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "user");
                webConnection.addWSParam("extTask", "signup");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("name", name);
                    jsonData.put("mobile", number);
                    jsonData.put("city", city);
                    jsonData.put("email", email);
                    jsonData.put("whatsapp", whatsapp);
                    jsonData.put("latitude", latitude);
                    jsonData.put("longitude", longitude);


                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                JSONObject jResponce = null;
                if (validateResponse(webConnection.getJsonObject())) {
                    try {
                        jResponce = webConnection.getJsonObject();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return jResponce;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Reads the user's stored settings through setting/getchangedetail and returns the validated
     * reply as a JSONObject.
     */
    public void getUserDetails(final String user, final WebCallListener target) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, result);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "setting");
                webConnection.addWSParam("extTask", "getchangedetail");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("user", user);

                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                JSONObject jResponce = null;
                if (validateResponse(webConnection.getJsonObject())) {
                    try {
                        jResponce = webConnection.getJsonObject();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return jResponce;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Sends the ad ID alone under changecount. The listener gets null data and only the response
     * state.
     */
    public void updateViewCount(final String adid, final WebCallListener target) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, result);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "classified");
                webConnection.addWSParam("extTask", "changecount");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("adid", adid);

                } catch (Exception e) {

                }


                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });
                validateResponse(webConnection.getJsonObject());
                return null;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Saves profile settings through setting/setchangedetail. The listener receives a null JSON
     * result and judges success from the response code.
     */
    public void updateUserDetails(final String city, final String name, final String email, final String user, final String whatsappnumber, final String gender, final String profession, final String professionType, final String hideMynumber, final WebCallListener target) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, result);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "setting");
                webConnection.addWSParam("extTask", "setchangedetail");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("city", city);
                    jsonData.put("name", name);
                    jsonData.put("email", email);
                    jsonData.put("user", user);
                    jsonData.put("gender", gender);
                    jsonData.put("profession", profession);
                    jsonData.put("profession_business", professionType);
                    // An empty or null WhatsApp number is sent as "" so the key is always present.
                    // The other fields go through put unchanged, so a null among them drops that
                    // key.
                    if (!TextUtils.isEmpty(whatsappnumber)) {
                        jsonData.put("whatsapp", whatsappnumber);
                    } else {
                        jsonData.put("whatsapp", "");
                    }
                    jsonData.put("hide_my_number", hideMynumber);

                } catch (Exception e) {

                }


                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });
                validateResponse(webConnection.getJsonObject());
                return null;
            }


        };

        task.execute((Void[]) null);

    }


    /**
     * Sends a contact message; the number argument goes under the phone key rather than mobile.
     * Only the response state comes back.
     */
    public void contactUs(final String name, final String email, final String number, final String city, final String message, final WebCallListener target) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, result);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "user");
                webConnection.addWSParam("extTask", "contact");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("name", name);
                    jsonData.put("email", email);
                    jsonData.put("city", city);
                    jsonData.put("phone", number);
                    jsonData.put("message", message);

                } catch (Exception e) {

                }


                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });
                validateResponse(webConnection.getJsonObject());
                return null;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Sends the new password with the user ID; no old password is included, and the listener gets
     * a null result.
     */
    public void changePassword(final String password, final String user, final WebCallListener target) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, result);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "setting");
                webConnection.addWSParam("extTask", "changepwd");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("password", password);
                    jsonData.put("user", user);

                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });
                validateResponse(webConnection.getJsonObject());
                return null;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Sends the user and the chosen reason as reason_for_delete. Nothing from the reply body is
     * passed on.
     */
    public void deActivateAccount(final String user, final String reason, final WebCallListener target) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, result);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "setting");
                webConnection.addWSParam("extTask", "deleteaccount");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("user", user);
                    jsonData.put("reason_for_delete", reason);

                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });
                validateResponse(webConnection.getJsonObject());
                return null;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Fetches the list of reasons offered for deleting an account. Only the reply's data member is
     * handed over, in the JSON slot.
     */
    public void deActivateAccountReason(final String user, final WebCallListener target) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                // Only the data member reaches the listener, whatever its JSON type. A null
                // result, meaning validation failed, passes null instead.
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, result != null ? result.opt("data") : null);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "user");
                webConnection.addWSParam("extTask", "deleteuserreasonlist");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("user", user);

                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                JSONObject jResponce = null;
                if (validateResponse(webConnection.getJsonObject())) {
                    try {
                        jResponce = webConnection.getJsonObject();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return jResponce;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * First step of a number change: sends the user and the new mobile. confirmChangePhone then
     * sends them again with the received code.
     */
    public void changPhoneStep1(final String user, final String mobile, final WebCallListener target) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, result);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "user");
                webConnection.addWSParam("extTask", "changenumber");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("user", user);
                    jsonData.put("mobile", mobile);

                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                JSONObject jResponce = null;
                if (validateResponse(webConnection.getJsonObject())) {
                    try {
                        jResponce = webConnection.getJsonObject();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return jResponce;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Same two keys as changPhoneStep1 but with the socialchangenumber task. The validated reply
     * goes to the listener.
     */
    public void changSocialPhoneStep1(final String user, final String mobile, final WebCallListener target) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, result);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "user");
                webConnection.addWSParam("extTask", "socialchangenumber");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("user", user);
                    jsonData.put("mobile", mobile);

                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                JSONObject jResponce = null;
                if (validateResponse(webConnection.getJsonObject())) {
                    try {
                        jResponce = webConnection.getJsonObject();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return jResponce;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Completes a number change by sending user, mobile and the code as confirmcode; it returns
     * the reply only if validation accepts it.
     */
    public void confirmChangePhone(final String user, final String mobile, final String otp, final WebCallListener target) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, result);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "user");
                webConnection.addWSParam("extTask", "confirmnumber");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("user", user);
                    jsonData.put("mobile", mobile);
                    jsonData.put("confirmcode", otp);

                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                JSONObject jResponce = null;
                if (validateResponse(webConnection.getJsonObject())) {
                    try {
                        jResponce = webConnection.getJsonObject();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return jResponce;
            }


        };

        task.execute((Void[]) null);

    }


    /**
     * Saves a supplier for the user stored in preferences. Area and type are always sent as empty
     * strings, and the validated reply is returned.
     */
    public void addSupplier(final String name, final String mobile, final String city, final WebCallListener target) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {


            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, result);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "user");
                webConnection.addWSParam("extTask", "savesupplier");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("user", SmartApplication.readSharedPreferences().getString("userID", ""));
                    jsonData.put("supplier_name", name);
                    jsonData.put("supplier_mobile", mobile);
                    jsonData.put("supplier_area", "");
                    jsonData.put("supplier_city", city);
                    jsonData.put("supplier_type", "");

                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });


                JSONObject jResponce = null;
                if (validateResponse(webConnection.getJsonObject())) {
                    try {
                        jResponce = webConnection.getJsonObject();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return jResponce;
            }

        };

        task.execute((Void[]) null);

    }

    /**
     * Sends the user and the gcmRegId value. The reply is returned even when validation rejects
     * it, so the listener can read the body either way.
     */
    public void logout(final String user, final WebCallListener target) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {


            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, result);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "user");
                webConnection.addWSParam("extTask", "logout");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("user", user);
                    jsonData.put("macid", SmartApplication.readSharedPreferences().getString("gcmRegId", ""));
                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });
                validateResponse(webConnection.getJsonObject());
                return webConnection.getJsonObject();
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Requests a code for the given mobile number through the sendopt task. Like the login calls,
     * it returns the reply without regard to validation.
     */
    public void requestForOtp(final String mobile, final WebCallListener target) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, result);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "user");
                webConnection.addWSParam("extTask", "sendopt");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("mobile", mobile);

                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });
                validateResponse(webConnection.getJsonObject());
                return webConnection.getJsonObject();
            }


        };

        task.execute((Void[]) null);

    }


    /**
     * Records a call click for the ad and user. The validated reply, or null, goes to the
     * listener.
     */
    public void trackCall(final String user, final String adid, final WebCallListener target) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, result);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "classified");
                webConnection.addWSParam("extTask", "trackcallclick");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("user", user);
                    jsonData.put("adid", adid);

                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                JSONObject jResponce = null;
                if (validateResponse(webConnection.getJsonObject())) {
                    try {
                        jResponce = webConnection.getJsonObject();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return jResponce;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Runs a synchronous query on the caller's thread against the local category table filled by
     * getInitialData or getCategories. It sums cat_ad_count over all rows.
     */
    public int getTotalAdCount() {

        Cursor cursor = SmartApplication.getDataHelper().getDB().rawQuery("SELECT SUM(cat_ad_count) FROM fensazo_categories", null);
        // A new cursor sits before its first row, so this move is needed before reading. SUM
        // always yields one row, even for an empty table.
        cursor.moveToFirst();
        // On an empty table the single value is NULL, which Android's cursor getInt returns as 0.
        int total = cursor.getInt(0);
        cursor.close();
        return total;
    }


    /**
     * Fetches referral earnings data for the user and returns the validated reply as a JSONObject.
     */
    public void getReferringAmount(final String user, final WebCallListener target) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, result);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "user");
                webConnection.addWSParam("extTask", "getreferringamountdata");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("user", user);
                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                JSONObject jResponce = null;
                if (validateResponse(webConnection.getJsonObject())) {
                    try {
                        jResponce = webConnection.getJsonObject();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return jResponce;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Lists the user's earnings entries from listmyearning as parsed rows, or null when validation
     * or parsing fails.
     */
    public void getReferringList(final String userID, final WebCallListener target) {
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> task = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
            }

            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "user");
                webConnection.addWSParam("extTask", "listmyearning");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("user", userID);

                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                ArrayList<HashMap<String, String>> gbReferringListData = null;
                if (validateResponse(webConnection.getJsonObject())) {
                    try {
                        GBCaching gbCacheData = new GBCaching(mContext);
                        JSONObject jsonObject = webConnection.getJsonObject();
                        gbReferringListData = gbCacheData.parseData(jsonObject.getJSONArray("data"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return gbReferringListData;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Fetches data.paymentsource and, on the main thread, flattens its key/value pairs into a list
     * of id/name maps.
     */
    public void getPaymentModeList(final String user, final WebCallListener target) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                // Built even when result is null, so the listener always gets a non-null, possibly
                // empty, list. Each key becomes id and its optString value becomes name: {"a":
                // "x"} yields one map with id a and name x, in the order result.keys() gives.
                ArrayList<HashMap<String, String>> paymentmodelist = new ArrayList<HashMap<String, String>>();
                if (result != null) {
                    Iterator<String> it = result.keys();
                    while (it.hasNext()) {
                        HashMap<String, String> paymentmode = new HashMap<String, String>();
                        String payment_mode_id = it.next();
                        String payment_mode_name = result.optString(payment_mode_id);
                        paymentmode.put("id", payment_mode_id);
                        paymentmode.put("name", payment_mode_name);
                        paymentmodelist.add(paymentmode);
                    }
                }
                target.onCallComplete(getResponseCode(), getErrorMessage(), paymentmodelist, null);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "user");
                webConnection.addWSParam("extTask", "getpayment_source_faq");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("user", user);
                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                JSONObject jResponce = null;
                if (validateResponse(webConnection.getJsonObject())) {
                    try {
                        new GBCaching(mContext);
                        // If data is missing, optJSONObject returns null and the chained call
                        // throws. The catch logs it and null is returned, which onPostExecute
                        // turns into an empty list.
                        jResponce = webConnection.getJsonObject().optJSONObject("data").optJSONObject("paymentsource");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return jResponce;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Submits a payout request with the amount, payment method and bank details. The reply's data
     * object is handed to the listener as parsed rows.
     */
    public void Request_Payout(final String user, final double amount, final String PaymentMode, final String mobile, final String account, final String ifsccode, final String bankname, final String holdername, final WebCallListener target) {
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> task = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
            }

            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "user");
                webConnection.addWSParam("extTask", "submit_payout");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("user", user);
                    // amount is a double, so it goes out as a JSON number; NaN or an infinite
                    // value would throw and leave the later keys unset.
                    jsonData.put("payout_amount", amount);
                    jsonData.put("requested_payment_method", PaymentMode);
                    // The five account fields are grouped in one nested object rather than placed
                    // at the top level of taskData.
                    JSONObject bankdeatils = new JSONObject();
                    bankdeatils.put("mobileno", mobile);
                    bankdeatils.put("bank_account_no", account);
                    bankdeatils.put("ifsccode", ifsccode);
                    bankdeatils.put("bank_name", bankname);
                    bankdeatils.put("account_holder_name", holdername);
                    // putOpt adds the nested object here because it is never null; a null bank
                    // field inside it simply drops that field.
                    jsonData.putOpt("payment_account_details", bankdeatils);
                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                ArrayList<HashMap<String, String>> gbPayoutData = null;
                if (validateResponse(webConnection.getJsonObject())) {
                    try {
                        GBCaching gbCacheData = new GBCaching(mContext);
                        JSONObject jsonObject = webConnection.getJsonObject();
                        // data is read as an object, as in getProductDetails, so an array-shaped
                        // reply ends in the catch with a null list.
                        gbPayoutData = gbCacheData.parseData(jsonObject.getJSONObject("data"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return gbPayoutData;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Records a buy-now click for the ad and user. The validated reply is passed back as a
     * JSONObject.
     */
    public void trackBuyNowClick(final String user, final String adid, final WebCallListener target) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, result);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "classified");
                webConnection.addWSParam("extTask", "trackbuynowclick");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("user", user);
                    jsonData.put("adid", adid);

                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                JSONObject jResponce = null;
                if (validateResponse(webConnection.getJsonObject())) {
                    try {
                        jResponce = webConnection.getJsonObject();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return jResponce;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Records a WhatsApp click for the ad and user; the reply is returned only if validation
     * accepts it.
     */
    public void trackWhatsapplick(final String user, final String adid, final WebCallListener target) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, result);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "classified");
                webConnection.addWSParam("extTask", "trackwhatsappclick");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("user", user);
                    jsonData.put("adid", adid);

                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                JSONObject jResponce = null;
                if (validateResponse(webConnection.getJsonObject())) {
                    try {
                        jResponce = webConnection.getJsonObject();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return jResponce;
            }


        };

        task.execute((Void[]) null);

    }

    /**
     * Fetches statistics for one of the user's ads. The whole validated reply is returned, so the
     * caller reads the figures from it.
     */
    public void MyadsStatistics(final String user, final String adid, final WebCallListener target) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, result);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                GBWebService webConnection = new GBWebService(mContext);
                webConnection.reset();
                webConnection.addWSParam("extView", "classified");
                webConnection.addWSParam("extTask", "myadstatistics");
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("user", user);
                    jsonData.put("adid", adid);

                } catch (Exception e) {

                }

                webConnection.addWSParam("taskData", jsonData);
                webConnection.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        if (num >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) num);
                        }
                    }
                });

                JSONObject jResponce = null;
                if (validateResponse(webConnection.getJsonObject())) {
                    try {
                        jResponce = webConnection.getJsonObject();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return jResponce;
            }


        };

        task.execute((Void[]) null);

    }

}
