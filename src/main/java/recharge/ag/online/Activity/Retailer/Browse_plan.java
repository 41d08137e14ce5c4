/*
 * Fetches recharge plans for one operator and shows them as category tabs, each of which opens a
 * plan list fragment. onCreate either shows a circle-selection fragment (in "prepaid_new_" mode)
 * or asks for plans at once with circle code "-1". get_request posts the stored user credentials
 * and the operator code, fills the static Plans and rec_type lists from a JSON array reply, and
 * hands the categories to setPlans, which builds the tabs. Object replies carrying "Multi" or
 * "ipay_errorcode" close the activity instead. Each reply replaces both lists and the tabs.
 */
package recharge.ag.online.Activity.Retailer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import recharge.ag.online.Adapter.Retailer.state_code;
import recharge.ag.online.Fragment.retailer.State_code_list;
import recharge.ag.online.Fragment.retailer.frag_browse_plans;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.Utils;

public class Browse_plan extends AppCompatActivity {
        RelativeLayout back;
    /**
     * Static, so one list is shared by every instance and can be reached as Browse_plan.Plans;
     * each map is one plan keyed by the reply's own field names, with sp_circle and
     * recharge_talktime present only when the reply has them.
     */
    public static ArrayList<HashMap<String,String>> Plans=new ArrayList<>();
    public LinearLayout plans_layout;
    public RelativeLayout toolbar;
    public  LinearLayout linear_scroll;

    /**
     * The first three are read from the "Mypreference" store in onCreate and are null if never
     * saved; planCode comes from the "PlanCode" extra and is sent as the operator.
     */
    String token, userId,auth_key,planCode;

    CustomLoader loader;
    SharedPreferences preferences;
    TextView Special_Recharge, combo, frc, ftt, data, roaming, sms,rc;
    /**
     * Category names in order of first appearance, cleared with Plans on every reply, so only the
     * latest plan list's categories become tabs.
     */
    public static   ArrayList<String> rec_type=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_plan);
        overridePendingTransition(R.anim.in_from_right,R.anim.out_from_left);
         back=findViewById(R.id.back);
         plans_layout=findViewById(R.id.ll);
         toolbar=findViewById(R.id.toolbar);
         linear_scroll=findViewById(R.id.linear_scrollbar);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar);
        preferences = getApplicationContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);
        planCode=getIntent().getStringExtra("PlanCode");
        // The intent must carry a "searchbar" extra, because its value is dereferenced here and
        // again in every network callback and tab click. In "prepaid_new_" mode no request is made
        // yet, since the circle list is shown first; otherwise the request uses "-1" as the circle
        // code.
        if (getIntent().getStringExtra("searchbar").contentEquals("prepaid_new_")){
            load_firstfragment(new State_code_list());
        }else {
            loader.show();
            get_request("-1");
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Replaces the frame without a back-stack entry, so Back leaves the activity instead of
     * returning to the fragment this one replaced.
     */
    public void load_firstfragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        Utils.hideSoftKeyboard(this);
        fm.beginTransaction().replace(R.id.frame, fragment).commit();
    }

    /**
     * Adds a back-stack entry, so Back pops this fragment and shows the one it replaced before the
     * activity itself is closed.
     */
    public void load_fragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        Utils.hideSoftKeyboard(this);
        fm.beginTransaction().replace(R.id.frame, fragment).addToBackStack(null).commit();
    }
    /**
     * The circle code is sent unchanged as circleCode, giving a body such as
     * {"Multi":{"userId":…,"operator":planCode,"circleCode":"-1","tokenNumber":…}}.
     */
    public void get_request(String circlecode){

        JSONObject body,multi=new JSONObject();
        body=new JSONObject();
        try {
            multi.put("userId",userId);
            multi.put("operator",planCode);
            multi.put("circleCode",circlecode);
            multi.put("tokenNumber",token);
            body.put("Multi",multi);
        } catch (JSONException e) {
            // A failure while building the body is only logged, and the request still goes out
            // with whatever fields were put.
            e.printStackTrace();
        }

        // The address is the four string resources http, server, folder and PlanApi joined with
        // "/" after the server; auth_key goes in the "Authentication" header.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.PlanApi))
                .addJSONObjectBody(body)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                    // In "prepaid_new_" mode the loader owned by state_code is dismissed as well as
                    // this activity's own loader.
                    if (getIntent().getStringExtra("searchbar").contentEquals("prepaid_new_")){
                        state_code.loader.cancel();
                    }
                        loader.cancel();

                        // Plans and rec_type are cleared before the reply is parsed, so a failed or
                        // unusable reply leaves them empty.
                        if (Plans!=null){
                            Plans.clear();
                        }
                        rec_type.clear();
                        // json stays null when the reply is not JSON. In that case neither branch
                        // below runs: the lists stay empty, while the activity stays open and its
                        // tabs are not redrawn.
                        Object json = null;
                        try {
                            json = new JSONTokener(response).nextValue();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (json instanceof JSONObject){
                            try {
                                JSONObject obj=new JSONObject(response);
                                if (obj.has("Multi")) {

                                    JSONObject object=obj.getJSONObject("Multi");
                                    String Response=object.getString("response");
                                    if (Response.contentEquals("Fail")){
                                        Utils.showToast(getApplicationContext(),"No Record Found",1000);
                                    }
                                    // Any reply with a "Multi" object closes the activity; a
                                    // "Fail" response also shows a toast first.
                                    finish();
                                }
                                // This check runs even after the "Multi" branch, so an object with
                                // both keys shows the error toast as well.
                                if (obj.has("ipay_errorcode")) {
                                    String ErrorMessage=obj.getString("ipay_errordesc");
                                    Utils.showToast(getApplicationContext(),ErrorMessage,1000);
                                    finish();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        else if (json instanceof JSONArray){
                            try{
                                // getString throws for a missing required key, which jumps to the
                                // catch below. The loop then stops, Plans keeps only the plans
                                // before the bad one, and the tabs are not rebuilt.
                                JSONArray jsonArray=new JSONArray(response);
                                for (int i=0;i<jsonArray.length();i++){
                                    JSONObject object=jsonArray.getJSONObject(i);
                                    HashMap<String,String> map=new HashMap<>();
                                    map.put("sp_key",object.getString("sp_key"));
                                    if (object.has("sp_circle")){
                                        map.put("sp_circle",object.getString("sp_circle"));
                                    }
                                    map.put("recharge_value",object.getString("recharge_value"));
                                    map.put("recharge_validity",object.getString("recharge_validity"));
                                    if (object.has("recharge_talktime")) {
                                        map.put("recharge_talktime", object.getString("recharge_talktime"));
                                    }
                                    map.put("recharge_short_description",object.getString("recharge_short_description"));
                                    map.put("recharge_description",object.getString("recharge_description"));
                                    Plans.add(map);
                                    // Categories keep their first-seen order without repeats:
                                    // descriptions "Data", "Combo", "Data" give three Plans
                                    // entries and rec_type ["Data","Combo"].
                                    if (!rec_type.contains(object.getString("recharge_short_description"))){
                                        rec_type.add(object.getString("recharge_short_description"));
                                    }
                                }

                                // The tabs of an earlier reply go, so a second call shows one set.
                                plans_layout.removeAllViews();
                                setPlans(rec_type);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                    @Override
                    public void onError(ANError anError) {
                        if (getIntent().getStringExtra("searchbar").contentEquals("prepaid_new_")){
                            state_code.loader.cancel();
                        }
                        loader.cancel();
                        Utils.showToast(getApplicationContext(),"Request failed. Please try again.",1000);
                    }
                });
    }


    private void setPlans(ArrayList<String> rec_type) {
        // One TextView per category. The array is final so each click listener can reach every
        // tab, both to recolour it and to read its position.
        final TextView[] tv =new TextView[rec_type.size()];
        try {

            for (int i=0;i<rec_type.size();i++)
            {

                String rtype=rec_type.get(i);
                tv[i]=new TextView(getApplicationContext());
                tv[i].setTextColor(Color.BLACK);
                tv[i].setText(rtype);
                tv[i].setTextSize(17);
                tv[i].setTag(i);
                tv[i].setTypeface(null, Typeface.BOLD);
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are in pixels: 20 on the left and 10 on the right of each tab.
                params.setMargins(20,0,10,0);
                tv[i].setLayoutParams(params);
                plans_layout.addView(tv[i]);

                final int finalJ = i;
                tv[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped tab is highlighted and all others are reset to black, so only
                        // one tab looks selected at a time.
                        tv[finalJ].setTextColor(getResources().getColor(R.color.highlight));
                        for (int x=0;x<rec_type.size();x++){
                            if (x!=finalJ){
                                tv[x].setTextColor(getResources().getColor(R.color.black));
                            }
                        }
                        // Only "prepaid_new_" (frag_prepaid) selects prepaid plans. Every other mode
                        // opens the fragment as "dth".
                        if (getIntent().getStringExtra("searchbar").contentEquals("prepaid_new_")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("type", rec_type.get(finalJ));
                            bundle.putString("rtype","prepaid");
                            Fragment frag = new frag_browse_plans();
                            frag.setArguments(bundle);
                            // Uses load_fragment, so each tap stacks a fragment and Back steps
                            // through earlier tabs' lists.
                            load_fragment(frag);
                        }else {
                            Bundle bundle = new Bundle();
                            bundle.putString("rtype","dth");
                            bundle.putString("type", rec_type.get(finalJ));
                            Fragment frag = new frag_browse_plans();
                            frag.setArguments(bundle);
                            load_fragment(frag);
                        }
                    }
                });
            }
            // The first category is preselected and its list is loaded with load_firstfragment, so
            // it sits under any tabs tapped later. With an empty rec_type, get(0) throws here and
            // the catch below absorbs it, so no fragment is loaded.
            String rtype=rec_type.get(0);
            if (getIntent().getStringExtra("searchbar").contentEquals("prepaid_new_")) {
                tv[0].setTextColor(getResources().getColor(R.color.highlight));
                Bundle bundle = new Bundle();
                bundle.putString("type",rtype);
                bundle.putString("rtype","prepaid");
                Fragment frag = new frag_browse_plans();
                frag.setArguments(bundle);
                load_firstfragment(frag);
            }else {
                tv[0].setTextColor(getResources().getColor(R.color.highlight));
                Bundle bundle = new Bundle();
                bundle.putString("type",rtype);
                bundle.putString("rtype","dth");
                Fragment frag = new frag_browse_plans();
                frag.setArguments(bundle);
                load_firstfragment(frag);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    @Override
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing,R.anim.out_from_left);
    }
}
