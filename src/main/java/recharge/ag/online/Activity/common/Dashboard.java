/*
 * Acts as the home activity after login. onCreate reads session values from the "Mypreference"
 * SharedPreferences, shows the main and utility balances, and loads a home fragment chosen by the
 * stored user type ("Retailer", "ApiUser" or any other value). It also shows a matching set of
 * drawer rows and wires each row to an activity or to a fragment in R.id.frame. get_bal refreshes
 * both balances from the server. onActivityResult parses a returned payment string and hands the
 * parsed values to add_balanceUPI, which reports them to the server and updates the stored
 * balance. Home fragments replace the frame without a back-stack entry, while other fragments are
 * pushed onto the back stack, and onBackPressed relies on that split.
 */
package recharge.ag.online.Activity.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.snackbar.Snackbar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import recharge.ag.online.Activity.LeftMenu.Api.operator_code;
import recharge.ag.online.Activity.LeftMenu.Common.Bank_details;
import recharge.ag.online.Activity.LeftMenu.Common.Change_password;
import recharge.ag.online.Activity.LeftMenu.Common.Contact_us;
import recharge.ag.online.Activity.LeftMenu.Common.Feedback;
import recharge.ag.online.Activity.LeftMenu.Common.Ledger_report;
import recharge.ag.online.Activity.LeftMenu.Common.Margin_rate;
import recharge.ag.online.Activity.LeftMenu.Common.Payment_request;
import recharge.ag.online.Activity.LeftMenu.Common.Recv_bal_report;
import recharge.ag.online.Activity.LeftMenu.Common.Update_profile;
import recharge.ag.online.Activity.LeftMenu.Retailer.Complan_list_ret;
import recharge.ag.online.Activity.LeftMenu.Retailer.Operators_commision;
import recharge.ag.online.Activity.LeftMenu.Retailer.RechargeReport;
import recharge.ag.online.Activity.LeftMenu.others.Balance_transfer_report;
import recharge.ag.online.Activity.LeftMenu.others.Complain_other;
import recharge.ag.online.Activity.LeftMenu.others.Rcvd_payment_request;
import recharge.ag.online.Fragment.APIuser.Dashboard_frag_api;
import recharge.ag.online.Fragment.messages;
import recharge.ag.online.Fragment.others.Dashboard_frag_other;
import recharge.ag.online.Fragment.others.send_balance;
import recharge.ag.online.Fragment.retailer.addmoney;
import recharge.ag.online.Fragment.retailer.dashboard_frag_retailer;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.Utils;

public class Dashboard extends AppCompatActivity
{
    /**
     * Drawer rows and footer items. onCreate sets only some rows to VISIBLE for each user type,
     * and any row it does not touch keeps the visibility given by activity_dashboard.
     */
    LinearLayout bank_detail,contactUs,complain_list_ret,addmoney_,feedback,notification,payment_req,send_payment_request,
            logout,change_password,acc_report,mem_recharge_report,recharge_report,OperatorCode,recv_payment_request,
            member_reg,member_list,complaint_other,opeartors_commission,b_transfer,b_received,home_menu,share_app,commissionRate,helpline;
    public LinearLayout home;
    public RelativeLayout cl;
    RelativeLayout menu,blnc,update_profle;
    /**
     * Session strings copied from preferences in onCreate. mob_no, user_id and amt are filled only
     * from intent extras when send_sidemenu is "yes".
     */
    String userName,currentBalance,UserType,auth_key,userId,token,parentId,user_id,utilityBalance,mob_no,amt;
    /**
     * Static, so these always refer to the views of the most recently created Dashboard. get_bal
     * and add_balanceUPI write the refreshed amounts here.
     */
    public static TextView bal_tv,u_bal;
    SharedPreferences preferences;
    /**
     * Static flag read at the end of onCreate. Only the exact value "yes" forwards the intent
     * extras to a send_balance fragment, and because it is static it keeps its value across
     * Dashboard instances until it is reassigned.
     */
    public static String send_sidemenu;
    /**
     * Starts as "0" but is overwritten by the "req_id" extra in the send-balance path, where
     * Bundle.getString gives null if that key is absent.
     */
    String req_id = "0";
    public DrawerLayout sidemenu;
    /**
     * Spinner shown in place of the blnc button while get_bal's request is running.
     */
    ProgressBar smallLoader;
    /**
     * Logout confirmation dialog. It is built once in onCreate and shown from the logout row.
     */
    private AlertDialog dialog;
    /**
     * Inflates dialog_logout and publishes its controls through static fields, so onCreate can
     * wire them as AlertDialog.ok and similar. Each construction overwrites those statics, which
     * means listeners must be attached after an instance exists.
     */
    public static class AlertDialog extends Dialog {
        public static GifImageView loader;
        public static Button ok,cancel;
        public static RelativeLayout rl,close;
        public AlertDialog(Context context, int themeResId) {
            super(context, themeResId);
            setContentView(R.layout.dialog_logout);
            ok = findViewById(R.id.ok_btn);
            cancel = findViewById(R.id.cancel);
            loader =  findViewById(R.id.loader);
            rl =  findViewById(R.id.rl);
            close =  findViewById(R.id.close_btn);
        }
    }

    public LinearLayout footer,profile,wallet,help;
    public ImageView profile_img,wallet_img,help_img,team_img,home_img;

    /**
     * Full-screen loader shown while a payment result is being reported. Every callback of
     * add_balanceUPI cancels it.
     */
    CustomLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // Must run before the AlertDialog.ok, cancel and close listeners are attached, because
        // those static fields are filled only by this constructor and would otherwise be null.
        dialog = new AlertDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        loader = new CustomLoader(this,android.R.style.Theme_Translucent_NoTitleBar);
        home = findViewById(R.id.home);
        cl = findViewById(R.id.cl);
        menu = findViewById(R.id.menu_ll);
        home = findViewById(R.id.home_ll);
        notification = findViewById(R.id.msg);
        sidemenu = findViewById(R.id.drawer_layout);
        home_menu = findViewById(R.id.home_ll);
        bank_detail = findViewById(R.id.bank_detail);
        contactUs = findViewById(R.id.contactus);
        feedback = findViewById(R.id.feedback);
        OperatorCode = findViewById(R.id.operator_code);
        acc_report = findViewById(R.id.ll_accreport);
        addmoney_ = findViewById(R.id.addmoney);
        mem_recharge_report = findViewById(R.id.member_recharge_report);
        recharge_report = findViewById(R.id.recharge_report);
        payment_req = findViewById(R.id.payment_req);
        commissionRate = findViewById(R.id.commission_rate);
        complain_list_ret = findViewById(R.id.complain_list_ret);
        update_profle = findViewById(R.id.profile);
        change_password = findViewById(R.id.change_password);
        logout = findViewById(R.id.logout);
        smallLoader = findViewById(R.id.loaderSmall);
        send_payment_request = findViewById(R.id.send_paymnt_request);
        recv_payment_request = findViewById(R.id.rcvd_payment_request);
        member_reg = findViewById(R.id.member_reg);
        member_list = findViewById(R.id.member_list);
        complaint_other = findViewById(R.id.complaint_other);
        opeartors_commission = findViewById(R.id.operators_comm);
        bal_tv = findViewById(R.id.balance);
        u_bal = findViewById(R.id.u_balance);
        blnc = findViewById(R.id.blnc);
        b_transfer = findViewById(R.id.balance_transferred);
        b_received = findViewById(R.id.rcvd_balance);
        share_app = findViewById(R.id.shareapp);

        // Every value read here defaults to null when missing. The code below parses the balances
        // and calls contentEquals on userType and parentId, so those keys must already be stored.
        preferences = getSharedPreferences("Mypreference", MODE_PRIVATE);
        userName = preferences.getString("companyName",null);
        currentBalance = preferences.getString("currentBalance",null);
        utilityBalance = preferences.getString("utilityBalance",null);
        UserType = preferences.getString("userType",null);
        auth_key = preferences.getString("authoKey",null);
        userId = preferences.getString("userId",null);
        token = preferences.getString("tokenNumber",null);
        parentId = preferences.getString("parentId",null);

        // Float.parseFloat rejects a null or non-numeric string, so both stored balances must be
        // numbers. For example, "1234.567" is displayed as "1234.57" and "50" as "50.00".
        bal_tv.setText(String.format("%.2f", Float.parseFloat(currentBalance)));
        u_bal.setText(String.format("%.2f", Float.parseFloat(utilityBalance)));

        // Chooses the home fragment by user type. For Retailer and the fallback type, a "noti"
        // extra loads the home fragment first and then pushes the messages fragment, so Back
        // returns to home.
        if(UserType.contentEquals("Retailer")){
            if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("noti"))
            {
                if(UserType.contentEquals("Retailer")){
                    load_firstfragment(new dashboard_frag_retailer());
                    load_fragment(new messages());
                }
            }
            else {
                load_firstfragment(new dashboard_frag_retailer());
            }
        }
        else if(UserType.contentEquals("ApiUser")){

            // An ApiUser always gets the API home fragment, even when a "noti" extra is present.
            load_firstfragment(new Dashboard_frag_api());
        }
        else{
            if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("noti"))
            {
                load_firstfragment(new Dashboard_frag_other());
                load_fragment(new messages());
            }
            else {
                load_firstfragment(new Dashboard_frag_other());
            }

        }
            // Only a parentId of exactly "1" shows the bank details row, and every other value
            // hides it.
            if(parentId.contentEquals("1"))
            {
                bank_detail.setVisibility(View.VISIBLE);
            }
            else
            {
                bank_detail.setVisibility(View.GONE);
            }
            // Each branch switches on the drawer rows for its type. For example, operator codes
            // appear only for ApiUser, while balance transfer and received payment requests appear
            // only for the fallback type.
            if(UserType.contentEquals("Retailer")){
                b_received.setVisibility(View.VISIBLE);
                payment_req.setVisibility(View.VISIBLE);
                complain_list_ret.setVisibility(View.VISIBLE);
                change_password.setVisibility(View.VISIBLE);
                notification.setVisibility(View.VISIBLE);
                acc_report.setVisibility(View.VISIBLE);
                addmoney_.setVisibility(View.VISIBLE);
                recharge_report.setVisibility(View.VISIBLE);
                commissionRate.setVisibility(View.VISIBLE);
                opeartors_commission.setVisibility(View.VISIBLE);
                share_app.setVisibility(View.VISIBLE);
                logout.setVisibility(View.VISIBLE);

            }
            else if(UserType.contentEquals("ApiUser")){
                b_received.setVisibility(View.VISIBLE);
                acc_report.setVisibility(View.VISIBLE);
                recharge_report.setVisibility(View.VISIBLE);
                notification.setVisibility(View.VISIBLE);
                addmoney_.setVisibility(View.VISIBLE);
                send_payment_request.setVisibility(View.VISIBLE);
                OperatorCode.setVisibility(View.VISIBLE);
                complain_list_ret.setVisibility(View.VISIBLE);
                share_app.setVisibility(View.VISIBLE);
                logout.setVisibility(View.VISIBLE);
            }
            else{
                b_received.setVisibility(View.VISIBLE);
                b_transfer.setVisibility(View.VISIBLE);
                addmoney_.setVisibility(View.VISIBLE);
                send_payment_request.setVisibility(View.VISIBLE);
                recv_payment_request.setVisibility(View.VISIBLE);
                notification.setVisibility(View.VISIBLE);
                complaint_other.setVisibility(View.VISIBLE);
                acc_report .setVisibility(View.VISIBLE);
                recharge_report .setVisibility(View.VISIBLE);
                change_password.setVisibility(View.VISIBLE);
                share_app.setVisibility(View.VISIBLE);
                logout.setVisibility(View.VISIBLE);
            }


        // Swaps the balance button for the small spinner. get_bal's success and error callbacks
        // restore both views, so the button cannot be pressed again while a request is running.
        blnc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                smallLoader.setVisibility(View.VISIBLE);
                blnc.setVisibility(View.INVISIBLE);
               get_bal();
            }
        });


        // Hides the soft keyboard before opening the drawer so it does not stay on screen over the
        // menu.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(Dashboard.this);
                sidemenu.openDrawer(Gravity.START);

            }
        });



        // Returns to the home fragment for the current user type. It clears the back stack first
        // so that the home fragment becomes the base again and a later Back press sends the task
        // to the background.
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(UserType.contentEquals("Retailer")) {
                    sidemenu.closeDrawer(Gravity.START);
                    // clearBackstack reads entry 0, so it is called only when at least one entry
                    // exists.
                    if(getSupportFragmentManager().getBackStackEntryCount() > 0)
                    {
                        clearBackstack();
                    }
                    load_firstfragment(new dashboard_frag_retailer());
                }
                else if(UserType.contentEquals("ApiUser")){
                    sidemenu.closeDrawer(Gravity.START);
                    if(getSupportFragmentManager().getBackStackEntryCount() > 0)
                    {
                        clearBackstack();
                    }
                    load_firstfragment(new Dashboard_frag_api());
                }
                else{
                    sidemenu.closeDrawer(Gravity.START);
                    if(getSupportFragmentManager().getBackStackEntryCount() > 0)
                    {
                        clearBackstack();
                    }
                    load_firstfragment(new Dashboard_frag_other());
                }

            }
        });



        // Report rows start a separate activity and then close the drawer, so the drawer is
        // already closed when the user comes back.
        acc_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Dashboard.this, Ledger_report.class);
                startActivity(intent);
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        recharge_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Dashboard.this, RechargeReport.class);
                startActivity(intent);
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        // The messages fragment is pushed with a back-stack entry, so Back returns to whatever
        // fragment was showing before.
        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new messages());
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Dashboard.this, Contact_us.class);
                startActivity(intent);
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        // Two different rows lead to the same payment request activity, and user type decides
        // which row is visible: payment_req for Retailer, send_payment_request for the others.
        send_payment_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Dashboard.this, Payment_request.class);
                startActivity(intent);
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        payment_req.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Dashboard.this, Payment_request.class);
                startActivity(intent);
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        complain_list_ret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Dashboard.this, Complan_list_ret.class);
                startActivity(intent);
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        // Pushes the add-money fragment. add_balanceUPI later sends the static
        // addmoney.get_amount, so the amount reported with a payment result is whatever that field
        // holds at that moment.
        addmoney_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                load_fragment(new addmoney());
                sidemenu.closeDrawer(Gravity.START);
            }
        });


        // The profile header opens the profile editor for every user type, because onCreate never
        // changes its visibility.
        update_profle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Dashboard.this, Update_profile.class);
                startActivity(intent);
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Dashboard.this, Change_password.class);
                startActivity(intent);
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Dashboard.this, Feedback.class);
                startActivity(intent);
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        // Builds a share text from the app name followed by the store page address for this
        // package, then sends it through an ACTION_SEND text intent.
        share_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //code to share url of the app.
                String shareMessage= getResources().getString(R.string.app_name) + "https://play.google.com/store/apps/details?id="+getApplicationContext().getPackageName();


                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject Here");
                i.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
                // The intent is started from the application context rather than the activity, and
                // starting an activity from a non-activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent.createChooser(i, "Share via");

                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(i);
            }
        });


        // Logout only shows the confirmation dialog. The actual logout happens in the dialog's OK
        // listener.
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            dialog.show();

            }
        });

        // Confirms logout. It commits the preference write synchronously, opens Login, and
        // finishes this activity so Back cannot return to the dashboard.
        AlertDialog.ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                dialog.dismiss();

                preferences.edit().putString("false", "false").commit();
                Intent intent = new Intent(Dashboard.this, Login.class);
                startActivity(intent);
                finish();
                sidemenu.closeDrawer(Gravity.START);
            }
        });




        // Cancel and the close button both just cancel the dialog, leaving the session and the
        // current screen as they were.
        AlertDialog.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });


        AlertDialog.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });


        // The rows from here to the end of the listener block follow the same pattern: start the
        // matching activity, then close the drawer.
        recv_payment_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Dashboard.this, Rcvd_payment_request.class);
                startActivity(intent);
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        complaint_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Dashboard.this, Complain_other.class);
                startActivity(intent);
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        OperatorCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Dashboard.this, operator_code.class);
                startActivity(intent);
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        // Reachable only when parentId is "1", because the row is hidden in every other case.
        bank_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Dashboard.this, Bank_details.class);
                startActivity(intent);
                sidemenu.closeDrawer(Gravity.START);
            }
        });



        // Shown only for the fallback user type.
        b_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Dashboard.this, Balance_transfer_report.class);
                startActivity(intent);
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        b_received.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Dashboard.this, Recv_bal_report.class);
                startActivity(intent);
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        // The commission-rate and operator-commission rows are shown only for Retailer.
        commissionRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Dashboard.this, Margin_rate.class);
                startActivity(intent);
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        opeartors_commission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Dashboard.this, Operators_commision.class);
                startActivity(intent);
                sidemenu.closeDrawer(Gravity.START);
            }
        });








        // When the static flag is "yes" and the intent carries extras, the four send-balance
        // extras are copied into a new bundle for send_balance. That fragment is pushed on top of
        // the home fragment already loaded above, so Back returns to home. Without extras nothing
        // is loaded.
        if(send_sidemenu != null){
            if(send_sidemenu.contentEquals("yes")){

                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    mob_no = bundle.getString("mob_no");
                    user_id = bundle.getString("user_id");
                    req_id = bundle.getString("req_id");
                    amt = bundle.getString("amt");

                    Bundle sendBundle = new Bundle();
                    sendBundle.putString("mob_no",mob_no);
                    sendBundle.putString("user_id",user_id);
                    sendBundle.putString("req_id",req_id);
                    sendBundle.putString("amt",amt);
                    Fragment send_blnc = new send_balance();
                    send_blnc.setArguments(sendBundle);
                    load_fragment(send_blnc);
                }
            }
        }

    }

// Topbarfragment load

    public void load_fragment(Fragment obj){
        // Replaces whatever is in R.id.frame and records the transaction on the back stack, which
        // lets onBackPressed undo it with popBackStack.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame,obj).addToBackStack(null)
                .commit();
    }


    //    home load

    public void load_firstfragment(Fragment obj){
        // Same replacement as load_fragment but without a back-stack entry. Home fragments use
        // this so they form the base that Back cannot pop.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame,obj).commit();
    }

    /**
     * Pops every entry, up to and including the first one. getBackStackEntryAt(0) throws when the
     * stack is empty, so callers check the count first.
     */
    public void clearBackstack(){
        FragmentManager.BackStackEntry first = getSupportFragmentManager().getBackStackEntryAt(0);
        getSupportFragmentManager().popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Runs the queued pops immediately, so the replace that follows in the home listener is
        // applied to an already empty back stack.
        getSupportFragmentManager().executePendingTransactions();
    }


    @Override
    public void onBackPressed() {

        // Pops one pushed fragment at a time. At the base home fragment, moveTaskToBack keeps the
        // activity alive in the background instead of finishing it.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            moveTaskToBack(true);
        }

    }


    //    Getbalance
    private void get_bal() {

        // The request body has the shape {"Multi":{"userId":…, "tokenNumber":…}}. The auth key
        // travels separately in the Authentication header.
        final JSONObject body = new JSONObject();
        JSONObject obj_multi = new JSONObject();
        try {
            obj_multi.put("userId",userId);
            obj_multi.put("tokenNumber",token);
            body.put("Multi",obj_multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is built from string resources as http + server + "/" + folder + "/" +
        // GetBalance.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.GetBalance))
                .addJSONObjectBody(body)
                .addHeaders("Authentication",auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Restores the button before parsing, so it is usable again even when the
                        // response is malformed or lacks "Multi".
                        smallLoader.setVisibility(ProgressBar.GONE);
                        blnc.setVisibility(View.VISIBLE);

                        try {
                            // A response without a "Multi" object is ignored without any message.
                            if (response.has("Multi")) {
                                JSONObject object = new JSONObject(response.toString()).getJSONObject("Multi");

                                String res = object.getString("response");

                                // On "Success", both balances are stored before they are
                                // displayed, so the next onCreate starts from the refreshed
                                // values. For example, a currentBalance of "99.5" is saved as
                                // "99.5" and shown as "99.50".
                                if (res.equals("Success")) {

                                    preferences.edit()
                                            .putString("currentBalance", object.getString("currentBalance"))
                                            .putString("utilityBalance", object.getString("utilityBalance"))
                                            .commit();

                                    bal_tv.setText(String.format("%.2f", Float.parseFloat(object.getString("currentBalance"))));
                                    u_bal.setText(String.format("%.2f", Float.parseFloat(object.getString("utilityBalance"))));
                                    blnc.setVisibility(View.VISIBLE);
                                }

                                else if (res.equals("Fail")) {
                                    String message = object.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }
                                }
                            }


                        } catch (JSONException e) {
                        }
                    }

                    // Network or HTTP failure: restore the button and show a generic message. No
                    // retry is attempted.
                    @Override
                    public void onError(ANError anError) {
                        smallLoader.setVisibility(ProgressBar.GONE);
                        blnc.setVisibility(View.VISIBLE);
                        ShowSnackbar("Request failed. Please try again.");

                    }
                });

    }

    /**
     * Builds a Snackbar with empty text on the cl root, then inserts the custom snackbar_custom
     * view at index 0 of the Snackbar's layout, ahead of its own empty text view, so the message
     * appears in white and centred.
     */
    private void ShowSnackbar(String msg) {

        Snackbar snack = Snackbar.make(cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snack.getView();

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);

        ImageView image = snackView.findViewById(R.id.image);
        TextView tv = snackView.findViewById(R.id.tv);

        tv.setText(msg);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);

        layout.setPadding(10, 0, 0, 0);

        layout.addView(snackView, 0);

        snack.show();

    }



    /**
     * Handles every RESULT_OK result, whatever the request code. It expects a "response" extra
     * made of key=value pairs separated by "&". A null intent or a missing extra throws inside the
     * try block, the exception is swallowed, and nothing is reported.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            try {
                String Response = data.getStringExtra("response");

                String ReferenceID = "";
                String TxtRef = "";
                String Status = "";

                // Each pattern captures, non-greedily, up to the next "&", and the while loop
                // keeps the last match. For example, "txnId=A1&txnRef=R9&Status=SUCCESS&" gives
                // "A1", "R9" and "SUCCESS". A key with no trailing "&" is not matched and stays
                // "".
                Pattern txnIdPattern = Pattern.compile("txnId=(.*?)&", Pattern.DOTALL);
                Matcher txnIdMatcher = txnIdPattern.matcher(Response);

                while (txnIdMatcher.find()) {
                    ReferenceID = txnIdMatcher.group(1);
                }

                Pattern txnRefPattern = Pattern.compile("txnRef=(.*?)&", Pattern.DOTALL);
                Matcher txnRefMatcher = txnRefPattern.matcher(Response);

                while (txnRefMatcher.find()) {
                    TxtRef = txnRefMatcher.group(1);

                }

                Pattern statusPattern = Pattern.compile("Status=(.*?)&", Pattern.DOTALL);
                Matcher statusMatcher = statusPattern.matcher(Response);

                while (statusMatcher.find()) {
                    Status = statusMatcher.group(1);
                }
                // Normalises the status to three values. Only the exact spellings listed count as
                // success or failure, and anything else, including an empty string, becomes
                // "Pending".
                if (Status.contentEquals("Success") || Status.contentEquals("SUCCESS")) {
                    Status = "Success";
                } else if (Status.contentEquals("FAILURE") || Status.contentEquals("Failure") || Status.contentEquals("Failed")) {
                    Status = "Failure";
                } else {
                    Status = "Pending";
                }
                // Fallback for a txnRef value at the end of the string. "…&txnRef=R9" fails the
                // pattern, so this takes everything after the 7 characters of "txnRef=", giving
                // "R9". If the key is absent, indexOf returns -1 and the substring starts at index
                // 6.
                if (TxtRef.isEmpty()) {
                    TxtRef = Response.substring(Response.indexOf("txnRef=") + 7, Response.length());
                }

                // The loader is shown before the request, and add_balanceUPI's callbacks close it.
                loader.show();
                add_balanceUPI(ReferenceID, TxtRef, Status, Response);

            } catch (Exception ex) {

            }

        }
    }

    /**
     * Reports a parsed payment result. The body combines the user id, the txnId value, the stored
     * "oid" preference as tokenId, the static add-money amount, the normalised status, the device
     * id, the raw response string and the session token, all wrapped in "Multi".
     */
    private void add_balanceUPI(String ReferenceID, String TxtRef, String Status, String Response) {

        String deviceID = Utils.getDeviceID(getApplicationContext());
        String tokenNo = preferences.getString("oid", null);

        final JSONObject body = new JSONObject();
        JSONObject obj_multi = new JSONObject();
        try {
            obj_multi.put("userId", userId);
            obj_multi.put("referenceNumber", ReferenceID);
            obj_multi.put("tokenId", tokenNo);
            obj_multi.put("amount", recharge.ag.online.Fragment.retailer.addmoney.get_amount);
            obj_multi.put("paymentStatus", Status);
            obj_multi.put("deviceId", deviceID);
            obj_multi.put("responseString", Response);
            obj_multi.put("tokenNumber",token);


            body.put("Multi", obj_multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike GetBalance, the endpoint name here is written in the code instead of being read
        // from a string resource.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/UpiResponseAgonline")
                .addJSONObjectBody(body)
                .addHeaders("Authentication",auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cancelled first, so the loader closes on every path, including a
                        // response without "Multi" or a parsing error.
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                JSONObject object = new JSONObject(response.toString()).getJSONObject("Multi");

                                String res = object.getString("response");

                                // On success, only currentBalance is stored and displayed. The
                                // utility balance is left unchanged here.
                                if (res.contentEquals("Success")) {

                                    preferences.edit()
                                            .putString("currentBalance",object.getString("currentBalance"))
                                            .commit();
                                    String message = object.getString("Message");

                                    ShowSnackbar(message);
                                    bal_tv.setText(String.format("%.2f", Float.parseFloat(object.getString("currentBalance"))));

                                    loader.cancel();

                                } else if (res.contentEquals("Fail")) {
                                    loader.cancel();
                                    String message = object.getString("Message");
                                    ShowSnackbar(message);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // On a network error, the loader is closed and the user is sent to the report.
                    // The parsed values are not kept, so nothing is resent automatically.
                    @Override
                    public void onError(ANError anError) {

                        loader.cancel();
                        ShowSnackbar("Request failed. Please check the report before trying again.");
                    }
                });
    }

    }
