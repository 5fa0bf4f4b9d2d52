/*
 * Screen for choosing one brokerage firm for a building, meant to be started for a result. It
 * requests the "brokeragefirm" list and parses it into mFirm. setInfo then hands the list to a
 * single-choice adapter. Tapping a row only marks it as selected. The OK button returns the
 * selected firm with RESULT_OK; the exit button closes the screen without setting a result.
 */
package com.cytalia.estate.allbuilding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.cytalia.estate.R;
import com.cytalia.estate.bean.Firm;
import com.cytalia.estate.bean.FirmSurface;
import com.cytalia.estate.common.AlertDialogManager;
import com.cytalia.estate.common.BaseActivity;
import com.cytalia.estate.common.HttpTaskHandler;
import com.cytalia.estate.common.HttpTaskResult;
import com.cytalia.estate.common.OnHttpTaskExecuteListener;
import com.cytalia.estate.common.UrlGenerator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EconomicCompanyActivity extends BaseActivity implements OnHttpTaskExecuteListener {
    ListView list;
    Button btnExit;
    Button btnOk;

    EconomicCompanyListAdapter adapter;
    private int buildingId;
    private String buildingName;
    private FirmSurface mFirm;
    HttpTaskHandler httpTaskHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_economic_company);
        Intent i = getIntent();
        // A missing BuildingId gives -1, which is sent as building_id "-1".
        buildingId = i.getIntExtra("BuildingId", -1);
        buildingName = i.getStringExtra("BuildingName");
        init();
        super.setUpActionBar(buildingName);
        // The action bar back view is hidden, so the two buttons are the only on-screen ways to
        // close this screen.
        back.setVisibility(View.GONE);

        httpTaskHandler = new HttpTaskHandler(this);
        if (httpTaskHandler.isNetworkConnected(this)) {
            UrlGenerator url = new UrlGenerator("brokeragefirm");
            url.setParameter("building_id", "" + buildingId);
            httpTaskHandler.execute(url);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            new AlertDialogManager().showNoNetDialog(this, true);
        }
    }

    public void init(){
        mFirm = new FirmSurface();
        list = (ListView) findViewById(R.id.economic_company_list);
        // The adapter is attached before any data arrives; until setInfo runs it reports zero
        // rows.
        adapter = new EconomicCompanyListAdapter(this);
        list.setAdapter(adapter);
        btnExit = (Button) findViewById(R.id.btn_exit);
        btnOk = (Button) findViewById(R.id.btn_ok);
        // btnListener is a field initializer, so it has already been assigned when onCreate calls
        // init.
        btnExit.setOnClickListener(btnListener);
        btnOk.setOnClickListener(btnListener);
    }

    public void setInfo(){
        // Hidden before the branch, so the spinner goes away whether or not any firms came back.
        mProgressBar.setVisibility(View.GONE);
        // With no firms, no click listener is set, and OK can only show the "choose a firm" toast.
        if(mFirm.firmItems.size() == 0){
            Toast.makeText(this, "没有经济公司！", Toast.LENGTH_SHORT).show();
        } else {
            adapter.setInfo(mFirm.firmItems);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The selection lives only in the adapter; this activity reads it back through
                    // getFirm when OK is pressed.
                    adapter.setSelectedPosition(position);
                }
            });
        }
    }

    View.OnClickListener btnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_exit:
                    finish();
                    // Called right after finish() so the closing uses these animations.
                    overridePendingTransition(R.anim.push_nono,
                            R.anim.push_bottom_out);
                    break;
                case R.id.btn_ok:
                    // hand the selected firm back to the caller
                    Firm firm = adapter.getFirm();
                    if(firm != null){
                        // The result reuses the launching Intent, so its BuildingId and
                        // BuildingName extras go back along with the firm fields.
                        Intent intent = getIntent();
                        intent.putExtra("firm_city", firm.firmCity);
                        intent.putExtra("firm_name", firm.firmName);
                        intent.putExtra("firm_id", firm.firmId);
                        // This is the only place a result is set. Leaving through the exit button
                        // or the system back gives the caller the default RESULT_CANCELED.
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.push_nono,
                                R.anim.push_bottom_out);
                    } else {
                        Toast.makeText(EconomicCompanyActivity.this, "请选择经济公司！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the pending request; the null check covers a destroy that comes before the handler
        // is created.
        if(httpTaskHandler != null) {
            httpTaskHandler.cancel(true);
        }
    }

    @Override
    public void OnHttpTaskComplete(HttpTaskResult httpTaskResult) {
        // Only results that are not "nonetwork" and whose method ends in "brokeragefirm" are
        // parsed.
        if(!httpTaskResult.toString().equals("nonetwork") && httpTaskResult.getMethod().endsWith("brokeragefirm")) {
            try {
                JSONObject jsonObject = new JSONObject(httpTaskResult.getHttpResult());
                mFirm.count = jsonObject.getInt("count");
                JSONArray jsonArray = new JSONArray(jsonObject.getString("items"));
                for(int i = 0; i < jsonArray.length(); i++){
                    JSONObject temp = jsonArray.getJSONObject(i);
                    Firm item = new Firm();
                    item.firmCity = temp.getString("firm_city");
                    item.firmLogo = temp.getString("firm_logo");
                    item.firmName = temp.getString("firm_name");
                    // firm_id is read as a String, and is returned to the caller as a String
                    // extra.
                    item.firmId = temp.getString("firm_id");
                    mFirm.firmItems.add(item);
                }
                // On a JSONException setInfo is not called; the catch hides the progress bar and
                // says so.
                setInfo();
            } catch (JSONException e) {
                e.printStackTrace();
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(this, "你访问的内容异常", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
