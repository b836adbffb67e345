// Stand-in for the app's backend web service (the ASMX-style service the app posts forms to).
package com.mivizo.drchef.backend;

import com.mivizo.drchef.backend.Wire.Reply;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A stand-in for the app's backend web service, following the calls that the app makes and the
 * replies that its parsers read. It answers the form POSTs under
 * {@code /services/<Name>.asmx/<Method>} with the service's XML on 127.0.0.1:80 (http) and
 * 127.0.0.1:443 (https, keystore {@code backend.p12}), and serves the images that GetImagesList
 * lists under {@code /images/<Image_ID>}. Menu, settings, branches and the other fixed data come
 * from {@code seed.xml}; what the app posts is kept in memory and read back by the Get calls. The
 * seed holds one customer, mobile 97455501234 (Customer_ID 1001), with two addresses, rewards and
 * three orders; order 5003 is out with driver 7.
 *
 * <p>Files: the folder holding seed.xml and backend.p12 is the system property
 * {@code stubs.backend} (default {@code stubs/backend}); image files are under
 * {@code stubs.storage} (default {@code stubs/storage}).
 *
 * <p>Use: {@link #start()} starts both servers once per JVM and returns the running instance. The
 * store is public for tests to read (treat it as read-only): each record is a
 * {@code Map<String, String>} of the service's field names.
 * <ul>
 * <li>{@link #customers}: Customer_ID, Mobile_No, Nick_Name, Customer_Token, Verified;
 * <li>{@link #addresses}: Customer_ID, Address_ID, Address_Kind, Address_Lat, Address_Long,
 *     Address_Area_ID, Address_Text, Active;
 * <li>{@link #orders}: Master_ID, Customer_ID, Order_DateTime, Order_Kind, Order_Status (a new
 *     order is Order_Status_001, received), totals computed from its lines, Payment_Received
 *     ("False"), Payment_Method, Master_Remarks, Driver_ID, ...;
 * <li>{@link #orderDetails}: Detail_ID, Master_ID, Item_ID, names, Item_Price_en, Detail_Qty,
 *     Detail_Value, Fav_AddOns_en/_ar, Fav_Remarks;
 * <li>{@link #rewards}, {@link #answers}, {@link #guests} (RegGuest contacts),
 *     {@link #favourites}: as posted, plus IDs and dates;
 * <li>{@link #codes}: Customer_ID to the last verification code issued ({@link #codeFor}). Each
 *     code is also printed as "SMS to &lt;mobile&gt;: &lt;code&gt;" where an SMS would go.
 * </ul>
 * The store lives in one map registered in the system properties, so a copy of this class loaded
 * by another class loader (a second Robolectric sandbox) sees the same data and does not bind the
 * ports again.
 */
public final class Backend {
    private static final String STORE_KEY = "com.mivizo.drchef.backend.store";
    private static final char[] PASSWORD = "standin".toCharArray();
    private static final String NO_MATCH = "No Matching Results!";

    private static final String[] PROFILE = {"Client_Name", "Client_Branch", "Menu5in1_Client_ID",
            "Menu5in1_Client_PA", "Express_Client_ID", "Express_Client_PA", "Social_Facebook",
            "Social_Facebook_ID", "Social_Twitter", "Social_Instagram", "Social_Inquiries",
            "Social_Delivery", "MainScreen_bg", "InnerScreen_bg", "AboutUs_Image", "Orientation",
            "MainScreen_bg_Repeat", "InnerScreen_bg_Repeat", "AboutUs_Image_Repeat", "LogoFile"};
    private static final String[] SETTING = {"GMT_Offset", "Currency_Digits", "Order_Value_Minimum",
            "Store_Is_Open", "Order_Timing_Message_en", "Order_Timing_Message_ar",
            "Point_Equivalent_Message_en", "Point_Equivalent_Message_ar", "withDelivery_Charges",
            "Delivery_Charges", "WithVAT", "VAT", "withRewards", "withOnline_Payment",
            "Delivery_Minutes_Minimum", "Store_Close_Message_en", "Store_Close_Message_ar",
            "withOrdering_Service", "withDelivery_Service", "withPickup_Service", "canTrack_Driver"};
    private static final String[] UPDATED = {"Sections", "Categories", "Items", "ItemAddOns",
            "Promotions", "AboutUS", "Questions", "Branches", "Colors"};
    private static final String[] CAT = {"Cat_Kind", "Cat_ID", "Cat_Name_en", "Cat_Name_ar",
            "Cat_Image", "Show_Image", "Cat_Order"};
    private static final String[] ITEM = {"Cat_Kind", "Cat_ID", "Item_ID", "Item_Name_en",
            "Item_Name_ar", "Item_About_en", "Item_About_ar", "Item_Price_en", "Item_Price_ar",
            "Item_Currency_en", "Item_Currency_ar", "Item_Image", "Show_Image", "Show_Basket",
            "Show_New_Meal", "Show_Special", "Show_Chili", "Show_Light", "Show_Wine", "Show_Vege",
            "Show_Nut", "Show_ShellFish", "Show_Diary", "Show_HousePouring", "With_AddOns",
            "AddOns_Multiple", "AddOns_Mandatory", "Item_Order"};
    private static final String[] ADD_ON = {"Item_ID", "AddOn_ID", "Name_en", "Name_ar", "Price_en",
            "Price_ar", "Currency_en", "Currency_ar", "Display_Order"};
    private static final String[] PROMO = {"Promo_ID", "Promo_Image", "Promo_Order"};
    private static final String[] ABOUT_US = {"Title_en", "Title_ar", "PerGraph_en", "PerGraph_ar"};
    private static final String[] BRANCH = {"Branch_ID", "Branch_Name_en", "Branch_Name_ar",
            "Branch_Address_en", "Branch_Address_ar", "Branch_Phone_en", "Branch_Phone_ar",
            "Branch_Lat", "Branch_Long", "Branch_Image", "Show_Image"};
    private static final String[] AREA = {"Area_ID", "Area_Name_en", "Area_Name_ar", "with_Charges",
            "Delivery_Charges"};
    private static final String[] QUESTIONS = {"Q1_en", "Q2_en", "Q3_en", "Q1_ar", "Q2_ar", "Q3_ar",
            "PoweredBy_Line"};
    private static final String[] IMAGE = {"Image_ID", "Image_URL"};
    private static final String[] ADDRESS = {"Address_ID", "Address_Kind", "Address_Lat",
            "Address_Long", "Address_Area_ID", "Area_Name_en", "Area_Name_ar", "Address_Text"};
    private static final String[] MASTER = {"Master_ID", "Order_DateTime", "Order_Items",
            "Order_Value", "Discount_Equivalent", "Order_Total", "Order_Kind", "Order_Status",
            "Status_Desc_en", "Status_Desc_ar", "use_Rewards", "Chosen_Delivery_Address",
            "Delivery_Address", "Chosen_Pickup_Branch", "Branch_Name_en", "Branch_Name_ar",
            "Planned_Delivery_DateTime", "Actual_Delivery_DateTime", "Rewarded_Points",
            "Payment_Received", "Master_Remarks", "Driver_ID"};
    private static final String[] DETAIL = {"Detail_ID", "Master_ID", "Item_ID", "Item_Name_en",
            "Item_Name_ar", "Item_Price_en", "Detail_Qty", "Detail_Value"};
    private static final String[] DRIVER = {"Driver_Name", "Mobile_No", "Last_Lat", "Last_Long"};
    private static final String[] REWARD = {"Reward_ID", "Reward_Points", "Rewarded_DateTime",
            "Expiry_DateTime", "Reward_Reason", "Reason_Desc_en", "Reason_Desc_ar", "isExpired",
            "isRedeemed", "Redeemed_DateTime"};

    private static Backend running;

    public final List<Map<String, String>> customers;
    public final List<Map<String, String>> addresses;
    public final List<Map<String, String>> orders;
    public final List<Map<String, String>> orderDetails;
    public final List<Map<String, String>> rewards;
    public final List<Map<String, String>> answers;
    public final List<Map<String, String>> guests;
    public final List<Map<String, String>> favourites;
    public final Map<String, String> codes;

    private final Seed seed;
    private final File storage;
    private final Map<String, Object> store;
    private final Random random = new Random();

    /** Starts the stand-in once per JVM and returns it; later calls return the running one. */
    public static synchronized Backend start() {
        if (running == null) {
            try {
                running = new Backend();
            } catch (Exception e) {
                throw new IllegalStateException("The backend stand-in did not start", e);
            }
        }
        return running;
    }

    /** The last verification code issued to that customer, or null. */
    public String codeFor(String customerId) {
        synchronized (store) {
            return codes.get(customerId);
        }
    }

    /** The customer record with that mobile number, or null. */
    public Map<String, String> customerByMobile(String mobile) {
        synchronized (store) {
            return find(customers, "Mobile_No", mobile);
        }
    }

    @SuppressWarnings("unchecked")
    private Backend() throws Exception {
        File dir = new File(System.getProperty("stubs.backend", "stubs/backend"));
        storage = new File(System.getProperty("stubs.storage", "stubs/storage"));
        seed = Seed.load(new File(dir, "seed.xml"));
        Properties props = System.getProperties();
        synchronized (props) {
            Map<String, Object> shared = (Map<String, Object>) props.get(STORE_KEY);
            boolean first = shared == null;
            if (first) {
                shared = new LinkedHashMap<>();
                shared.put("customers", new ArrayList<>(seed.table("Customer")));
                shared.put("addresses", new ArrayList<>(seed.table("Address")));
                shared.put("orders", new ArrayList<>(seed.table("Master")));
                shared.put("orderDetails", new ArrayList<>(seed.table("Detail")));
                shared.put("rewards", new ArrayList<>(seed.table("Reward")));
                shared.put("answers", new ArrayList<>());
                shared.put("guests", new ArrayList<>());
                shared.put("favourites", new ArrayList<>());
                shared.put("codes", new LinkedHashMap<>());
            }
            store = shared;
            customers = (List<Map<String, String>>) store.get("customers");
            addresses = (List<Map<String, String>>) store.get("addresses");
            orders = (List<Map<String, String>>) store.get("orders");
            orderDetails = (List<Map<String, String>>) store.get("orderDetails");
            rewards = (List<Map<String, String>>) store.get("rewards");
            answers = (List<Map<String, String>>) store.get("answers");
            guests = (List<Map<String, String>>) store.get("guests");
            favourites = (List<Map<String, String>>) store.get("favourites");
            codes = (Map<String, String>) store.get("codes");
            if (first) {
                for (Map<String, String> o : orders) {
                    setTotals(o, detailsOf(o.get("Master_ID")), 0);
                }
                listen(new File(dir, "backend.p12"));
                props.put(STORE_KEY, store);
            }
        }
    }

    private void listen(File keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/services/", this::serve);
            server.createContext("/images/", this::image);
            server.start();
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String service = path.substring(path.indexOf("/services/") + "/services/".length());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Reply reply;
        synchronized (store) {
            try {
                reply = answer(service, body);
            } catch (Exception e) {
                reply = new Reply("Error", e.toString());
            }
        }
        int status = 200;
        if (reply == null) {
            status = 404;
            reply = new Reply("Error", "Unknown service " + service);
        }
        send(ex, status, "text/xml; charset=utf-8", reply.text().getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/images/".length());
        Map<String, String> img = find(seed.table("OneImage"), "Image_ID", id);
        File file = img == null ? null : new File(storage, img.get("Image_File"));
        if (file == null || !file.isFile()) {
            send(ex, 404, "text/plain", ("No image " + id).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, id.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file.toPath()));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The reply to one call, or null for a service that is not part of the contract. */
    private Reply answer(String service, String body) throws Exception {
        if (service.equals("OrdersRegOrder.asmx/RegOrder")) {
            return regOrder(body);
        }
        Map<String, String> p = Wire.form(body);
        switch (service) {
            case "MenuGetTabletProfile.asmx/GetProfile":
                return ok().record("Profile", seed.one("Profile"), PROFILE);
            case "MobileAppGetSettings.asmx/GetSettings":
                return new Reply("OK", "Success", "DeliveryAreas_LastUpdated",
                        seed.one("Setting").get("DeliveryAreas_LastUpdated")).record("Setting", seed.one("Setting"), SETTING);
            case "CheckUpdatedTablets.asmx/GetDates":
                return ok().record("UpdatedTable", seed.one("UpdatedTable"), UPDATED);
            case "MenuGetCats.asmx/GetCats":
                return all("Cat", seed.table("Cat"), CAT);
            case "MenuGetItems.asmx/GetItems":
                return all("Item", seed.table("Item"), ITEM);
            case "MenuGetAddOns.asmx/GetAddOns":
                return all("AddOn", seed.table("AddOn"), ADD_ON);
            case "MenuGetPromotions.asmx/GetPromotions":
                return all("Promo", seed.table("Promo"), PROMO);
            case "MenuGetAboutUs.asmx/GetAboutUs":
                return ok().record("AboutUs", seed.one("AboutUs"), ABOUT_US);
            case "MenuGetBranches.asmx/GetBranches":
                return all("Branch", seed.table("Branch"), BRANCH);
            case "OrdersGetDeliveryAreas.asmx/GetAll":
                return all("Area", seed.table("Area"), AREA);
            case "Express_GetQuestions.asmx/GetQs":
                return ok().record("Questions", seed.one("Questions"), QUESTIONS);
            case "MenuGetUpdatedImages.asmx/GetImagesList":
                return imagesList(p.getOrDefault("Tablet_Req_Date", ""));
            case "OrdersRegCustomer.asmx/RegCustomer":
                return regCustomer(p);
            case "OrdersRegMoveAccount.asmx/RegMoveAccount":
                return regMoveAccount(p);
            case "OrdersVerifyCustomer.asmx/VerifyCustomer":
                return verifyCustomer(p);
            case "OrdersUpdateCustomerToken.asmx/UpdateToken":
                return updateToken(p);
            case "OrdersGetAllAddresses.asmx/GetAll":
                return getAddresses(p);
            case "OrdersRegAddress.asmx/RegAddress":
                return regAddress(p);
            case "OrdersDeActivateAddress.asmx/ModAddress":
                return deActivateAddress(p);
            case "OrdersGetMasters.asmx/GetMasters":
                return getMasters(p);
            case "OrdersGetDetailsOfMaster.asmx/GetDetails":
                return getDetails(p);
            case "DriversGetDriverLocation.asmx/GetDriverInfo":
                return getDriverInfo(p);
            case "RewardsGetUsable.asmx/GetUsable":
                return getUsableRewards(p);
            case "RewardsRegNew.asmx/RegNewReward":
                return regNewReward(p);
            case "MenuRegFavorite.asmx/RegFavorite":
                return keep(favourites, p);
            case "Express_RegisterGuest.asmx/RegGuest":
                return keep(guests, p);
            case "Express_RegisterAnswers.asmx/RegAnswers":
                return keep(answers, p);
            default:
                return null;
        }
    }

    // ---- services ----

    private Reply imagesList(String since) {
        Reply reply = ok();
        for (Map<String, String> img : seed.table("OneImage")) {
            if (img.get("Changed").compareTo(since) > 0) {
                Map<String, String> view = new LinkedHashMap<>(img);
                view.put("Image_URL", "http://api.example/images/" + img.get("Image_ID"));
                reply.record("OneImage", view, IMAGE);
            }
        }
        return reply;
    }

    private Reply regCustomer(Map<String, String> p) {
        String mobile = p.getOrDefault("Mobile_No", "").trim();
        if (find(customers, "Mobile_No", mobile) != null) {
            return new Reply("Duplicate", "This mobile number already has an account");
        }
        String id = nextId(customers, "Customer_ID");
        Map<String, String> customer = record("Customer_ID", id, "Mobile_No", mobile,
                "Nick_Name", p.get("Nick_Name"), "Customer_Token", p.get("Customer_Token"), "Verified", "False");
        customers.add(customer);
        sendCode(customer);
        return new Reply("OK", "Customer registered", "Customer_ID", id);
    }

    private Reply regMoveAccount(Map<String, String> p) {
        Map<String, String> customer = find(customers, "Mobile_No", p.getOrDefault("Mobile_No", "").trim());
        if (customer == null) {
            return new Reply("Error", NO_MATCH);
        }
        customer.put("Customer_Token", p.get("Customer_Token"));
        customer.put("Verified", "False");
        sendCode(customer);
        return new Reply("OK", "Account moved to this device", "Customer_ID", customer.get("Customer_ID"));
    }

    private Reply verifyCustomer(Map<String, String> p) {
        Map<String, String> customer = customer(p);
        if (customer == null) {
            return new Reply("Error", NO_MATCH);
        }
        String code = codes.get(customer.get("Customer_ID"));
        if (code == null || !code.equals(p.getOrDefault("Customer_Secret", "").trim())) {
            return new Reply("Error", "Wrong verification code");
        }
        customer.put("Verified", "True");
        return new Reply("OK", "Mobile number verified");
    }

    private Reply updateToken(Map<String, String> p) {
        Map<String, String> customer = customer(p);
        if (customer == null) {
            return new Reply("Error", NO_MATCH);
        }
        customer.put("Customer_Token", p.get("New_Customer_Token"));
        return new Reply("OK", "Token updated");
    }

    private Reply getAddresses(Map<String, String> p) {
        Map<String, String> customer = customer(p);
        if (customer == null) {
            return new Reply("Error", NO_MATCH);
        }
        Reply reply = ok();
        for (Map<String, String> a : addresses) {
            if (a.get("Customer_ID").equals(customer.get("Customer_ID")) && a.get("Active").equals("True")) {
                Map<String, String> view = new LinkedHashMap<>(a);
                Map<String, String> area = find(seed.table("Area"), "Area_ID", a.get("Address_Area_ID"));
                view.put("Area_Name_en", area == null ? "" : area.get("Area_Name_en"));
                view.put("Area_Name_ar", area == null ? "" : area.get("Area_Name_ar"));
                reply.record("Address", view, ADDRESS);
            }
        }
        return reply;
    }

    private Reply regAddress(Map<String, String> p) {
        Map<String, String> customer = customer(p);
        if (customer == null) {
            return new Reply("Error", NO_MATCH);
        }
        addresses.add(record("Customer_ID", customer.get("Customer_ID"),
                "Address_ID", nextId(addresses, "Address_ID"), "Address_Kind", p.get("Address_Kind"),
                "Address_Lat", p.get("Address_Lat"), "Address_Long", p.get("Address_Long"),
                "Address_Area_ID", p.get("Address_Area_ID"), "Address_Text", p.get("Address_Text"),
                "Active", "True"));
        return new Reply("OK", "Address saved");
    }

    private Reply deActivateAddress(Map<String, String> p) {
        Map<String, String> customer = customer(p);
        Map<String, String> address = find(addresses, "Address_ID", p.get("Address_ID"));
        if (customer == null || address == null || !address.get("Customer_ID").equals(customer.get("Customer_ID"))) {
            return new Reply("Error", NO_MATCH);
        }
        address.put("Active", "False");
        return new Reply("OK", "Address removed");
    }

    private Reply getMasters(Map<String, String> p) {
        Map<String, String> customer = customer(p);
        if (customer == null) {
            return new Reply("Error", NO_MATCH);
        }
        Reply reply = ok();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Map<String, String> order = orders.get(i);
            if (order.get("Customer_ID").equals(customer.get("Customer_ID"))) {
                reply.record("Master", masterView(order), MASTER);
            }
        }
        return reply;
    }

    private Reply getDetails(Map<String, String> p) {
        Map<String, String> customer = customer(p);
        Map<String, String> order = find(orders, "Master_ID", p.get("Master_ID"));
        if (customer == null || order == null || !order.get("Customer_ID").equals(customer.get("Customer_ID"))) {
            return new Reply("Error", NO_MATCH);
        }
        return all("Detail", detailsOf(order.get("Master_ID")), DETAIL);
    }

    private Reply getDriverInfo(Map<String, String> p) {
        Map<String, String> driver = find(seed.table("Driver"), "Driver_ID", p.get("Driver_ID"));
        if (driver == null) {
            return new Reply("Error", NO_MATCH);
        }
        return ok().record("Driver", driver, DRIVER);
    }

    private Reply getUsableRewards(Map<String, String> p) {
        Map<String, String> customer = customer(p);
        if (customer == null) {
            return new Reply("Error", NO_MATCH);
        }
        Reply reply = ok();
        for (Map<String, String> r : usableRewards(customer.get("Customer_ID"))) {
            Map<String, String> view = new LinkedHashMap<>(r);
            Map<String, String> reason = find(seed.table("Reason"), "Reward_Reason", r.get("Reward_Reason"));
            view.put("Reason_Desc_en", reason == null ? r.get("Reward_Reason") : reason.get("Reason_Desc_en"));
            view.put("Reason_Desc_ar", reason == null ? r.get("Reward_Reason") : reason.get("Reason_Desc_ar"));
            reply.record("Reward", view, REWARD);
        }
        return reply;
    }

    private Reply regNewReward(Map<String, String> p) {
        Map<String, String> customer = customer(p);
        if (customer == null) {
            return new Reply("Error", NO_MATCH);
        }
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.YEAR, 1);
        rewards.add(record("Customer_ID", customer.get("Customer_ID"), "Reward_ID", nextId(rewards, "Reward_ID"),
                "Reward_Points", p.get("Reward_Points"), "Rewarded_DateTime", format(new Date()),
                "Expiry_DateTime", format(expiry.getTime()), "Reward_Reason", p.get("Reward_Reason"),
                "isExpired", "False", "isRedeemed", "False", "Redeemed_DateTime", ""));
        return new Reply("OK", "Reward added");
    }

    /** RegFavorite, RegGuest and RegAnswers: the posted fields are kept as they came. */
    private Reply keep(List<Map<String, String>> list, Map<String, String> p) {
        Map<String, String> rec = new LinkedHashMap<>(p);
        rec.put("Received", format(new Date()));
        list.add(rec);
        return new Reply("OK", "Saved");
    }

    /**
     * The form body {@code OrderMaster=<json object>&OrderDetails=<json array>}, each value URL-encoded.
     * The order's totals come from its lines (Item_Price_en times Item_Qty; the app posts the
     * delivery charge as a line of its own); use_Rewards "1" spends all the customer's usable
     * points at the seed's Point_Value, up to the order's value.
     */
    @SuppressWarnings("unchecked")
    private Reply regOrder(String body) throws UnsupportedEncodingException {
        Map<String, String> form = Wire.form(body);
        Map<String, Object> master = (Map<String, Object>) Wire.json(form.get("OrderMaster"));
        List<Object> lines = (List<Object>) Wire.json(form.get("OrderDetails"));
        Map<String, String> customer = find(customers, "Customer_ID", text(master.get("Customer_ID")));
        if (customer == null) {
            return new Reply("Error", NO_MATCH);
        }
        Date when;
        try {
            when = new SimpleDateFormat("dd/MM/yyyy;HH:mm:ss", Locale.US).parse(text(master.get("Order_DateTime")));
        } catch (ParseException e) {
            when = new Date();
        }
        long minutes = Long.parseLong(seed.one("Setting").get("Delivery_Minutes_Minimum"));
        String masterId = nextId(orders, "Master_ID");
        Map<String, String> order = record("Master_ID", masterId, "Customer_ID", customer.get("Customer_ID"),
                "Order_DateTime", format(when), "Order_Kind", text(master.get("Order_Kind")),
                "Order_Status", "Order_Status_001", "use_Rewards", text(master.get("use_Rewards")),
                "Chosen_Delivery_Address", text(master.get("Chosen_Delivery_Address")),
                "Chosen_Pickup_Branch", text(master.get("Chosen_Pickup_Branch")),
                "Planned_Delivery_DateTime", format(new Date(when.getTime() + minutes * 60000)),
                "Actual_Delivery_DateTime", "", "Rewarded_Points", "0", "Payment_Received", "False",
                "Payment_Method", text(master.get("Payment_Method")), "Master_Remarks", text(master.get("Master_Remarks")),
                "Driver_ID", "0");
        List<Map<String, String>> details = new ArrayList<>();
        for (Object o : lines) {
            Map<String, Object> line = (Map<String, Object>) o;
            Map<String, String> detail = record("Detail_ID", nextId(orderDetails, "Detail_ID"), "Master_ID", masterId,
                    "Item_ID", text(line.get("Item_ID")), "Item_Name_en", text(line.get("Item_Name_en")),
                    "Item_Name_ar", text(line.get("Item_Name_ar")),
                    "Item_Price_en", money(Double.parseDouble(text(line.get("Item_Price_en")))),
                    "Detail_Qty", text(line.get("Item_Qty")), "Fav_AddOns_en", text(line.get("Fav_AddOns_en")),
                    "Fav_AddOns_ar", text(line.get("Fav_AddOns_ar")), "Fav_Remarks", text(line.get("Fav_Remarks")));
            orderDetails.add(detail);
            details.add(detail);
        }
        setTotals(order, details, 0);
        if ("1".equals(order.get("use_Rewards"))) {
            setTotals(order, details, redeem(customer.get("Customer_ID"), Double.parseDouble(order.get("Order_Value"))));
        }
        orders.add(order);
        return new Reply("OK", "Order received", "Master_ID", masterId);
    }

    // ---- helpers ----

    private static Reply ok() {
        return new Reply("OK", "Success");
    }

    private static Reply all(String element, List<Map<String, String>> rows, String[] fields) {
        Reply reply = ok();
        for (Map<String, String> row : rows) {
            reply.record(element, row, fields);
        }
        return reply;
    }

    /** The customer named by the call's Customer_ID, or null. */
    private Map<String, String> customer(Map<String, String> p) {
        return find(customers, "Customer_ID", p.get("Customer_ID"));
    }

    private static Map<String, String> find(List<Map<String, String>> rows, String field, String value) {
        for (Map<String, String> row : rows) {
            if (row.get(field) != null && row.get(field).equals(value)) {
                return row;
            }
        }
        return null;
    }

    private static String nextId(List<Map<String, String>> rows, String field) {
        int max = 0;
        for (Map<String, String> row : rows) {
            max = Math.max(max, Integer.parseInt(row.get(field)));
        }
        return String.valueOf(max + 1);
    }

    private static Map<String, String> record(String... pairs) {
        Map<String, String> rec = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            rec.put(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        return rec;
    }

    private static String text(Object json) {
        return json == null ? "" : json.toString();
    }

    private void sendCode(Map<String, String> customer) {
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        codes.put(customer.get("Customer_ID"), code);
        System.out.println("SMS to " + customer.get("Mobile_No") + ": " + code);
    }

    private List<Map<String, String>> detailsOf(String masterId) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> d : orderDetails) {
            if (d.get("Master_ID").equals(masterId)) {
                list.add(d);
            }
        }
        return list;
    }

    /** Sets each line's Detail_Value and the order's Order_Items, Order_Value, Discount_Equivalent and Order_Total. */
    private void setTotals(Map<String, String> order, List<Map<String, String>> lines, double discount) {
        int items = 0;
        double value = 0;
        for (Map<String, String> line : lines) {
            int qty = Integer.parseInt(line.get("Detail_Qty"));
            double lineValue = Double.parseDouble(line.get("Item_Price_en")) * qty;
            line.put("Detail_Value", money(lineValue));
            items += qty;
            value += lineValue;
        }
        double total = value - discount;
        Map<String, String> settings = seed.one("Setting");
        if (settings.get("WithVAT").equalsIgnoreCase("True")) {
            total = total * (1 + Double.parseDouble(settings.get("VAT")) / 100);
        }
        order.put("Order_Items", String.valueOf(items));
        order.put("Order_Value", money(value));
        order.put("Discount_Equivalent", money(discount));
        order.put("Order_Total", money(total));
    }

    /** Marks all the customer's usable rewards redeemed and returns their worth, at most max. */
    private double redeem(String customerId, double max) {
        int points = 0;
        for (Map<String, String> r : usableRewards(customerId)) {
            points += Integer.parseInt(r.get("Reward_Points"));
            r.put("isRedeemed", "True");
            r.put("Redeemed_DateTime", format(new Date()));
        }
        return Math.min(points * Double.parseDouble(seed.one("Setting").get("Point_Value")), max);
    }

    /** Rewards neither redeemed nor past their expiry date. */
    private List<Map<String, String>> usableRewards(String customerId) {
        String now = format(new Date());
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> r : rewards) {
            if (r.get("Customer_ID").equals(customerId) && r.get("isRedeemed").equals("False")
                    && r.get("Expiry_DateTime").compareTo(now) > 0) {
                list.add(r);
            }
        }
        return list;
    }

    /** An order as GetMasters shows it: with its status text, address text and branch names. */
    private Map<String, String> masterView(Map<String, String> order) {
        Map<String, String> view = new LinkedHashMap<>(order);
        Map<String, String> status = find(seed.table("Status"), "Order_Status", order.get("Order_Status"));
        view.put("Status_Desc_en", status == null ? order.get("Order_Status") : status.get("Status_Desc_en"));
        view.put("Status_Desc_ar", status == null ? order.get("Order_Status") : status.get("Status_Desc_ar"));
        Map<String, String> address = find(addresses, "Address_ID", order.get("Chosen_Delivery_Address"));
        view.put("Delivery_Address", address == null ? "" : address.get("Address_Text"));
        Map<String, String> branch = find(seed.table("Branch"), "Branch_ID", order.get("Chosen_Pickup_Branch"));
        view.put("Branch_Name_en", branch == null ? "" : branch.get("Branch_Name_en"));
        view.put("Branch_Name_ar", branch == null ? "" : branch.get("Branch_Name_ar"));
        return view;
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static String format(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }
}
