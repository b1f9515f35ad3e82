/*
 * Keeps the game's in-app purchase state: it wraps a single BillingManager, stores each purchase's
 * transaction and product in up to 32 numbered SharedPreferences slots, derives per-product counts
 * from those slots, and reports purchases to one endpoint and restores them from another. setup()
 * must run first, since it fills the static activity, cipher, prefs and deviceId that
 * recordPurchase, refreshOwnedCounts and the HTTP calls read. setupProducts() then sets the game
 * id and URLs. Requests are built as name=value& pairs, prefixed with eight random letters, run
 * through cipher and posted as s=. Results reach native code through the native callbacks.
 */
package com.calvotor.ssasr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import org.json.JSONException;

public class DDStore {
	/**
	 * Shared by every DDStore; the constructor creates it only on the first construction, so later
	 * instances reuse the first activity and handler.
	 */
	public static BillingManager billing=null;
	
    protected static int gameId;
    /**
     * Fixed product list whose order defines the indexes used by buy, getIAPPriceString,
     * productQuantity and productCounts.
     */
    protected static String[] productIds={
        "ssasr500000miles","ssasr1500000miles","ssasr50000000miles","ssasr10000000miles"};
    /**
     * Per-product purchase counts in productIds order, rebuilt from prefs by refreshOwnedCounts
     * and null until that first runs.
     */
    protected static int[] productCounts;
    /**
     * Set by buy and cleared by purchaseFailed, or by purchaseOK only for a product found in
     * productIds.
     */
    protected static boolean iapInProgress=false;
    protected static boolean iapSucceeded=false;
    protected static RcHexCodec cipher;
    protected static String deviceId;
    protected static URL purchaseUrl;
    protected static URL restoreUrl;
    protected static URL aidUrl;
    protected static SharedPreferences prefs;
    protected static Activity activity;
    protected static Handler handler;
    
    public static DDStore instance;
    
   public DDStore(Activity activity, Handler handler)
    {
       if(billing==null){
    	   billing = new BillingManager(activity, handler,productIds);
       }
       else
    	   System.out.println("robin second call to new DDStore");
    }
    
    protected boolean anythingBought()
    {
        // Null or empty counts mean nothing was bought; otherwise one positive count is enough.
        if (productCounts == null || productCounts.length == 0)
            return false;
        
        for (int i = 0; i < productCounts.length; ++i)
            if (productCounts[i] > 0)
                return true;
        
        return false;
    }
    
    private static String buildDeviceId()
    {
    	// The result is this fixed prefix followed by the ANDROID_ID; if the lookup throws, the
    	// prefix alone is returned. It reads the static activity, so setup must have set it first.
    	String sonicId="1543";
    	
        try
        {
            sonicId += Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        catch (Exception e)
        {
        }
        
        return sonicId;
    }
    
    public boolean didIAPSucceed()
    {
    	return iapSucceeded;
    }

    private static String productIdKey(int i)
    {
        return "DDStore.Transaction.ProductId." + i;
    }
    
    /**
     * Prepends eight random letters A–Z one at a time at index 0, then runs cipher over the whole
     * buffer; the returned string is the buffer after that call. restore drops the first eight
     * characters of decoded replies in the same way.
     */
    private static String addRandomPrefix(StringBuffer sb)
    {
        Random rand = new Random();
        
        for (int i = 0; i < 8; ++i)
            sb.insert(0, (char)('A' + (Math.abs(rand.nextInt()) % 26)));
        cipher.rc4EncryptToHex(sb);
        
        return sb.toString();
    }
    
    /**
     * Sends a POST with the given body, or a GET when the body is null, and returns the reply as a
     * string. Any exception is printed and yields an empty string, and the connection is
     * disconnected in every case.
     */
    private static String httpRequest(URL url, String rawRequestString)
    {
        HttpURLConnection con = null;
        
        try
        {
            con = (HttpURLConnection)url.openConnection();
            
            if (rawRequestString != null)
            {
                byte[] bytes = rawRequestString.getBytes();
                
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Length", "" + bytes.length);
                OutputStream os = con.getOutputStream();
                
                os.write(bytes);
                os.flush();
            }
            else
            {
                con.setRequestMethod("GET");
            }
            
            int responseCode = con.getResponseCode();
            // Fixed 10240-byte buffer: each read fills it from offset total, and once it is full
            // the requested length is 0, read returns 0 and the loop stops, so longer replies are
            // cut at 10240 bytes.
            byte[] temp = new byte[0x2800];
            InputStream in = con.getInputStream();
            int total = 0;
            int amt;
            
            while ((amt = in.read(temp, total, temp.length - total)) >= 0)
            {
                if (amt > 0)
                    total += amt;
                
                if (amt == 0)
                    break;
            }
            
            in.close();
            
            byte[] buffer = new byte[total];
            System.arraycopy(temp, 0, buffer, 0, total);
            
            return new String(buffer);
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
        finally
        {
            if (con != null)
                con.disconnect();
        }
        
        return "";
    }
    
    public void onBillingSupported(boolean bSupported)
    {
        if (bSupported)
        {
            nativeStatusUpdate(0);
        }
        else
        {
            nativeStatusUpdate(-3);
        }
    }
    
    public void purchaseFailed(){
    	iapInProgress=false;
    	iapSucceeded=false;
    }
    public void purchaseOK(String productId, String transactionId)
    {
        int i;
        
        // Only a product found in productIds ends the in-progress state as a success; an unknown
        // product leaves both flags unchanged but is still recorded and reported below.
        for (i = 0; i < productIds.length; ++i)
            if (productIds[i].equals(productId))
            	{
                iapInProgress=false;
                iapSucceeded=true;
                break;
            }
 
        // retry=true takes the first slot already holding this transaction or else the first free
        // one.
        recordPurchase(productId, transactionId, true);
        
        // The body becomes time=…&sid=2&did=…&num=1&gid=…&pid=…&tid=…&, then addRandomPrefix
        // prefixes it and passes it through cipher.
        StringBuffer sb = new StringBuffer();
        
        appendParam(sb, "time", System.nanoTime());
        appendParam(sb, "sid", 2);
        appendParam(sb, "did", DDStore.deviceId);
        appendParam(sb, "num", 1);
        appendParam(sb, "gid", DDStore.gameId);
        appendParam(sb, "pid", productId);
        appendParam(sb, "tid", transactionId);
        
        String purchaseResponse = httpRequest(purchaseUrl, "s=" + addRandomPrefix(sb));
    }
    
    protected int productQuantity(int i)
    {
        // Indexes past the end, or counts not yet built, report 0.
        if (productCounts == null || productCounts.length <= i)
            return 0;
        
        return productCounts[i];
    }
    
    /**
     * Stores a transaction in one of 32 slots, each a transaction-id key plus a product-id key.
     * With retry=false the first pass matches only a slot already holding transactionId, so a
     * repeated restore overwrites that same slot; if none matches it recurses with retry=true,
     * which also accepts the first free slot. Example: slots 0–1 used and the transaction is new,
     * so the first pass misses and the second writes slot 2. If all 32 slots hold other
     * transactions, nothing is stored. Counts are rebuilt afterwards in every case.
     */
    private static void recordPurchase(String productId, String transactionId, boolean retry)
    {
        boolean succ = false;
        
        for (int i = 0; i < 32; ++i)
        {
            String prefKey = "DDStore.Transaction.Id." + i;
            String prev = prefs.getString(prefKey, "_NONE");
            
            if (prev.equals(transactionId) || (retry && prev.equals("_NONE")))
            {
                // Slot already holding this transaction, or a free slot.
                String prodIdKey = productIdKey(i);
            
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(prefKey, transactionId);
                editor.putString(prodIdKey, productId);
                // commit writes synchronously, so the refreshOwnedCounts call below already sees
                // the new slot.
                editor.commit();
                
                succ = true;
                break;
            }
        }
        
        if (!succ && !retry)
            recordPurchase(productId, transactionId, true);
        
        refreshOwnedCounts();
    }
    
    protected void restore()
    {
        // Posts time, sid, gid and did like purchaseOK. It expects a hex reply that is decoded,
        // passed through cipher, decoded again and stripped of its first eight characters; what
        // remains is newline-separated transactionId,productId records.
        StringBuffer s = new StringBuffer();
        
        appendParam(s, "time", System.nanoTime());
        appendParam(s, "sid", 2);
        appendParam(s, "gid", DDStore.gameId);
        appendParam(s, "did", DDStore.deviceId);
        
        String restoreResponse = httpRequest(restoreUrl, "s=" + addRandomPrefix(s)).trim();
        String decodedResponse = "";
        
        if (!restoreResponse.equals(""))
        {
            String tmp1 = RcHexCodec.decodeHex(restoreResponse);
            StringBuffer sb = new StringBuffer();
            sb.append(tmp1);
            cipher.rc4EncryptToHex(sb);
            String tmp2 = RcHexCodec.decodeHex(sb.toString());
            
            if (tmp2.length() < 8)
                tmp2 = "";
            else
                tmp2 = tmp2.substring(8);
            
            decodedResponse = tmp2;
        }
        
        // An empty reply splits into one empty record, which hits the break below, so
        // nativeRestored is still called with nothing recorded.
        String[] records = decodedResponse.split("\n");
        
        if (records.length > 0)
        {
            for (int i = 0; i < records.length; ++i)
            {
                // A blank line ends processing, and any later lines are ignored.
                if (records[i].trim().equals(""))
                    break;
                
                String[] parts = records[i].split(",");
                
                if (parts.length > 0)
                {
                    String transactionId = parts[0];
                    String productId = parts[1];
                    
                    // retry=false keeps an already-known transaction in its own slot instead of
                    // taking a new one.
                    recordPurchase(productId, transactionId, false);
                    
                    for (int j = 0; j < productIds.length; ++j)
                        if (productIds[j].equals(productId))
                            break;
                }
            }
            
            nativeRestored();
        }
    }
    
    /**
     * Each overload appends name=value&, so a finished body always ends with a trailing &.
     */
    private static void appendParam(StringBuffer sb, String name, int value)
    {
        sb.append(name).append('=').append(value).append('&');
    }
    
    private static void appendParam(StringBuffer sb, String name, long value)
    {
        sb.append(name).append('=').append(value).append('&');
    }
    
    private static void appendParam(StringBuffer sb, String name, String value)
    {
        sb.append(name).append('=').append(value).append('&');
    }
    
    /**
     * Keeps only the text after the last '.' of each entry, editing the caller's array in place.
     * For example a.b.item becomes item, and an entry without a dot stays whole because
     * lastIndexOf gives -1.
     */
    public void setupProducts(int rawGameId, String[] rawProductIds, String rawPurchaseUrl, String rawRestoreUrl)
    {
        for (int i = 0; i < rawProductIds.length; ++i)
        {
            String s = rawProductIds[i];
            int j = s.lastIndexOf('.');
            
            rawProductIds[i] = s.substring(j + 1);
        }
        
        DDStore.gameId = rawGameId;
        
        // Puts the http scheme in front of the host text when it appears without one. A malformed
        // result is swallowed below and leaves any URL not yet assigned unchanged.
        String purchaseUrlString = rawPurchaseUrl.replace("www.store-tracker.example", "http://www.store-tracker.example");
        String restoreUrlString = rawRestoreUrl.replace("www.store-tracker.example", "http://www.store-tracker.example");
     
        try
        {
            DDStore.purchaseUrl = new URL(purchaseUrlString);
            DDStore.restoreUrl = new URL(restoreUrlString);
            DDStore.aidUrl = new URL("http://www.store-tracker.example/purchasetrack/getAID.php");
        }
        catch (MalformedURLException e)
        {
        }
        
        // Needs prefs, so setup must have run before this.
        refreshOwnedCounts();
    }
    /**
     * Rebuilds the counts from scratch by reading product-id slots 0–31 in order and stopping at
     * the first unused one, which relies on recordPurchase filling the lowest free slot. Example:
     * slots 0 and 1 hold ssasr500000miles and slot 2 is unused, so productCounts[0] = 2 and the
     * others stay 0. Product ids not in productIds are skipped.
     */
    private static void refreshOwnedCounts()
    {
        productCounts = new int[productIds.length];
        
        for (int i = 0; i < 32; ++i)
        {
            String prodIdKey = productIdKey(i);
            String prodId = prefs.getString(prodIdKey, "_NONE");
            
            if (prodId.equals("_NONE"))
                break;
            
            for (int j = 0; j < productIds.length; ++j)
                if (productIds[j].equals(prodId))
                    ++productCounts[j];
        }
    }
    protected static boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
   
    	return billing.handleActivityResult(requestCode, resultCode, data);
    }
    /**
     * A later call returns the first instance and ignores its arguments. activity and handler are
     * set before construction, and cipher, prefs and deviceId after it, so nothing may use them
     * until this returns.
     */
    public static DDStore setup(Activity activity, Handler handler)
    {
        if (instance != null)
            return instance;
        
        DDStore.activity = activity;
        DDStore.handler = handler;
        instance = new DDStore(DDStore.activity, DDStore.handler);
        
        cipher = RcHexCodec.newInstance();
        prefs = DDStore.activity.getPreferences(Context.MODE_PRIVATE);
        deviceId = buildDeviceId();
        
        return instance;
    }
    
    public String getIAPPriceString(int index)
    {
    	return billing.getProduct(index);
    }
    public String [] getProducts()
    {
    	return productIds;
    }
    public void checkForUnConsumedItems(){
    	System.out.println("robin in ddstore checkforunconsumeditems");
    	
    	billing.checkUnconsumedItems();
    	
    }
    public boolean isIAPInProgress()
    {
    	return iapInProgress;
    	
    }
    
    protected native void nativeStatusUpdate(int status);
    protected native void nativeProcessComplete();
    protected native void nativeRestored();
    protected native void nativeItemUnlocked(int itemCategory, int itemId);
    protected native void nativeError(int errorId, int flags);
    public void buy(int index)
    {
    	// Invalid indexes are ignored without touching iapInProgress.
    	if (productIds == null || productIds.length <= index || productIds[index] == null)
            return;
    	System.out.println("in buy "+productIds[index]);
    	
    	// Set before the billing call; purchaseOK or purchaseFailed clears it.
    	iapInProgress=true;
	    billing.buyProduct(productIds[index]);
    }
    
    public boolean initIAPDetails() throws RemoteException, JSONException
    {
    	
    	// Inventory is queried only after billing setup has finished; until then callers get false
    	// and must try again.
    	if(!billing.setupFinished){
    		return false;
    	
    	}
    	billing.queryInventory(productIds, 4);
    	return true;
    }
}
