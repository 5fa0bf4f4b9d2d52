/*
 * Edits one relative of a customer. The caller passes a "relative" string array and a "from"
 * extra; initView fills the name, phone and relation spinner from them and picks one of two save
 * paths. When the screen is opened from one whose name ends in CustomerDetailActivity, saving
 * posts the change to "editCustomerKinsfolk", and the reply in OnHttpTaskComplete opens
 * RelativeInfoActivity. Otherwise the edited values go straight back to the caller as the activity
 * result, with no request. The spinner callback keeps selectedRelation in step with the chosen
 * entry, and both save paths read it.
 */
package com.cytalia.estate.personal;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.cytalia.estate.R;
import com.cytalia.estate.common.BaseActivity;
import com.cytalia.estate.common.HttpTaskHandler;
import com.cytalia.estate.common.HttpTaskResult;
import com.cytalia.estate.common.OnHttpTaskExecuteListener;
import com.cytalia.estate.common.SessionManager;
import com.cytalia.estate.common.UrlGenerator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑亲属信息
 */
public class ModifyRelativeActivity extends BaseActivity implements
        OnHttpTaskExecuteListener {
    EditText editName, editPhone;
    ArrayAdapter<String> adapter;
    Spinner editRelative;
    String from = "";
    /**
     * Set only by the spinner's selection callback; both save paths send this value as the
     * relation.
     */
    String selectedRelation = null;
    Button btnAdd;
    HttpTaskHandler httpTaskHandler;
    SessionManager sessionManager;
    /**
     * Filled from the extras only on the server path; the local path leaves both null.
     */
    String customerId, kinsfolkId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_relative);
        super.setUpActionBar("编辑亲属信息");
        sessionManager = SessionManager.getInstance(this);
        from = getIntent().getStringExtra("from");
        initView();
    }

    /**
     * The spinner entries, whose order defines the positions used by setSelection and
     * onItemSelected; an incoming relation must match one of them exactly to be preselected.
     */
    private String[] Relativelist = {"夫妻", "父母", "子女", "兄弟姐妹", "朋友",
            "其他"};

    public void initView() {

        editName = (EditText) findViewById(R.id.relative_name);
        editPhone = (EditText) findViewById(R.id.relative_phone);
        editRelative = (Spinner) findViewById(R.id.relative);
        // Layout of the array: 0 name, 1 relation, 2 phone, and on the server path 3 relative id
        // and 4 customer id.
        String[] relative = getIntent().getStringArrayExtra("relative");
        editName.setText(relative[0]);
        editPhone.setText(relative[2]);
        btnAdd = (Button) findViewById(R.id.add_button);
        // Only the server path reads indexes 3 and 4, so a local caller may send a three-element
        // array.
        if (from.endsWith("CustomerDetailActivity")) {
            kinsfolkId = relative[3];
            customerId = relative[4];
            btnAdd.setOnClickListener(serverEditListener);
        } else {
            btnAdd.setOnClickListener(localEditListener);
        }

        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, Relativelist);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 将adapter添加到spinner中
        editRelative.setAdapter(adapter);
        editRelative.setVisibility(View.VISIBLE);

        // 设置默认值
        for (int i = 0; i < Relativelist.length; i++) {

            // Example: a relation of "子女" matches index 2 and selects it; a value not in the list
            // leaves the spinner on its first entry.
            if (relative[1].equals(Relativelist[i])) {
                editRelative.setSelection(i);
            }
        }

        editRelative.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view,
                    int pos, long id) {
                selectedRelation = Relativelist[pos];
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

    }

    View.OnClickListener serverEditListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            httpTaskHandler = new HttpTaskHandler(ModifyRelativeActivity.this);
            // With no network nothing is sent, and the screen stays as it is.
            if (httpTaskHandler.isNetworkConnected(ModifyRelativeActivity.this)) {

                UrlGenerator url = new UrlGenerator("editCustomerKinsfolk");
                // Appending "" turns a null session id into the text "null" rather than passing
                // null on.
                url.setParameter("session_id", (sessionManager.getUserInfo()
                        .getSessionId()) + "");
                url.setParameter("customer_id", customerId);
                url.setParameter("kinsfolk_id", kinsfolkId);
                url.setParameter("kinsfolk_name", editName.getText().toString()
                        .trim());
                url.setParameter("kinsfolk_phone", editPhone.getText()
                        .toString().trim());
                url.setParameter("kinsfolk_relation", selectedRelation);
                httpTaskHandler.setHttpMethod("post");
                httpTaskHandler.execute(url);
                // The add view is hidden and the progress bar shown until the reply arrives; only
                // the JSON-error and no-reply branches hide the progress bar again, because the
                // other branches close the screen.
                add.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }
    };

    View.OnClickListener localEditListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            // The intent that started this screen is reused as the result, so its other extras go
            // back with it, while "from" and "relative" are overwritten.
            Intent intent = getIntent();

            intent.putExtra("from", "AddRelativeActivity");
            // The returned array holds name, relation and phone only, with no ids.
            intent.putExtra("relative",
                    new String[] { editName.getText().toString().trim(),
                            selectedRelation, editPhone.getText().toString().trim() });

            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        if (null != httpTaskHandler) {
            httpTaskHandler.cancel(true);
        }
    }

    @Override
    public void OnHttpTaskComplete(HttpTaskResult httpTaskResult) {

        // "error" and "nonetwork" are the two result texts that mean no usable reply came back.
        if (!httpTaskResult.toString().equals("error")
                && !httpTaskResult.toString().equals("nonetwork")) {

            // Only replies to editCustomerKinsfolk are handled; any other method is ignored.
            if (httpTaskResult.getMethod().endsWith("editCustomerKinsfolk")) {
                Log.v("addCustomerKinsfolk", httpTaskResult.getHttpResult());
                try {

                    JSONObject jsonObject = new JSONObject(
                            httpTaskResult.getHttpResult());
                    String editStatus = jsonObject.getString("edit_status");
                    // Only "1" counts as saved; any other status shows a failure and closes the
                    // screen without reopening the list.
                    if (editStatus.equals("1")) {

                        Toast.makeText(ModifyRelativeActivity.this, "修改成功！",
                                Toast.LENGTH_SHORT).show();
                        // A new RelativeInfoActivity is started with the customer id and a result
                        // flag of true, and then this screen closes.
                        Intent i = new Intent(ModifyRelativeActivity.this,
                                RelativeInfoActivity.class);
                        i.putExtra("from", "CustomerDetailActivity");
                        i.putExtra("customer_id", customerId);
                        i.putExtra("result", true);
                        startActivity(i);
                        finish();
                    } else {
                        Toast.makeText(ModifyRelativeActivity.this, "修改失败！",
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ModifyRelativeActivity.this, "修改失败！",
                            Toast.LENGTH_SHORT).show();
                    mProgressBar.setVisibility(View.GONE);
                }

            }
        } else {
            // The handler has shown its error dialog; the save can be tried again.
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
