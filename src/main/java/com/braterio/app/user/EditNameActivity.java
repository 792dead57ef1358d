/*
 * Lets the user change their display name. onCreate binds the views and fills the input from the
 * "userName" extra. The save click rejects empty text, shows a progress dialog and sends a
 * Firebase profile update for the current user. The completion callback then either caches the new
 * name and finishes with result 1122, or shows an error and stays on the screen.
 */
package com.braterio.app.user;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.braterio.app.R;
import com.braterio.app.base.BaseActivity;
import com.braterio.app.main.HomePresenter;

public class EditNameActivity extends BaseActivity {

    /**
     * The click handler below is bound to this same view id, so tapping this view saves.
     */
    @BindView(R.id.tv_cancel_delete)
    TextView tvSaveBtn;
    @BindView(R.id.et_input_name)
    EditText etInputName;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_name);
        ButterKnife.bind(this);
        initToolBar(toolbar, true, "Edit Profile");

        // getStringExtra returns null when the caller passes no "userName" extra.
        userName = getIntent().getStringExtra("userName");
        etInputName.setText(userName);
    }

    @Override
    protected HomePresenter createPresenter() {
        return null;
    }

    @OnClick(R.id.tv_cancel_delete)
    public void onViewClicked() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // TextUtils.isEmpty checks only for zero length, so a name made of spaces passes. The
        // check runs before the dialog is shown, so an empty name never reaches Firebase.
        if(TextUtils.isEmpty(etInputName.getText().toString())){
            Toast.makeText(this,"please input your name", Toast.LENGTH_SHORT).show();
            return;
        }
                showProgressDialog();
        UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                .setDisplayName(etInputName.getText().toString()).build();
        user.updateProfile(profileUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // The cached UserManager name changes only on success. A screen that reads it
                // afterwards never sees a name that was not saved; a failure is told and the
                // screen stays.
                if (task.isSuccessful()) {
                    Log.d("lt--", "User profile updated.");
                    dismissProgressDialog();
                    // The name is read from the field again here, after the request completes, not
                    // captured when the save was clicked.
                    UserManager.getInstance().userData.setUserName(etInputName.getText().toString());
                    // ProfileActivity's onActivityResult does not check this code.
                    setResult(1122);
                    finish();
                } else {
                    dismissProgressDialog();
                    Toast.makeText(EditNameActivity.this, "update failed, please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
