/*
 * Hosts the signed-in screen: a navigation drawer picks which fragment fills the main content
 * area, and the action bar's home button opens or closes that drawer. switchFragment is the single
 * path for changing the content. It also records whether the project list is showing, which
 * decides whether onCreateOptionsMenu adds the action that opens CalculationActivity. Logging out
 * goes from a confirm dialog in the drawer header to a LogoutRequest, whose ApiResponse arrives
 * through EventBus between onStart and onStop. The back key sends the user to the home screen
 * instead of closing this activity.
 */
package com.live.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.live.api.SessionStore;
import com.live.api.request.LogoutRequest;
import com.live.dialog.LoadingDialog;
import com.live.dialog.MessageDialog;
import com.live.event.ApiResponse;
import com.live.flycadclient.Cad;
import com.live.flycadclient.R;
import com.live.fragment.AboutFragment;
import com.live.fragment.FeedBackFragment;
import com.live.fragment.HelpFragment;
import com.live.fragment.ModiyPasswordFragment;
import com.live.fragment.ProjectFragment;
import com.live.util.LogUtil;
import com.live.vo.JsonData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,View.OnClickListener{
    /**
     * Holds the fragment placed by the latest switchFragment call; it is replaced on every drawer
     * selection that switches content.
     */
    private Fragment currentFragment;
    private FragmentManager fragmentManager;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    private TextView userInfoText;

    private MessageDialog messageDialog;
    private LoadingDialog loadingDialog;

    /**
     * True while a ProjectFragment is shown. It starts true because onCreate shows the project
     * list, and it is read each time the options menu is rebuilt.
     */
    private boolean projectShown=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout=(DrawerLayout)findViewById(R.id.main_drawer);
        navigationView=(NavigationView)findViewById(R.id.main_navigation);
        // setActionBarTitle also turns on the home button, which onOptionsItemSelected uses to
        // toggle the drawer.
        setActionBarTitle(getResources().getString(R.string.my_project));
        // The toggle listens to drawer open and close events; its icon state is synced in
        // onPostCreate.
        drawerToggle=new ActionBarDrawerToggle(this,drawerLayout,R.string.drawer_open,R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        navigationView.setNavigationItemSelectedListener(this);

        View headerView=navigationView.getHeaderView(0);
        LinearLayout userInfoLine=(LinearLayout)headerView.findViewById(R.id.login_user_info_line);
        ImageView userImage=(ImageView)headerView.findViewById(R.id.userimage);
        userInfoText=(TextView)headerView.findViewById(R.id.login_user_info);

        userInfoLine.setOnClickListener(this);
        userImage.setOnClickListener(this);
        userInfoText.setOnClickListener(this);

        // Shows the account name that LoginActivity saved at its last successful login.
        userInfoText.setText(SessionStore.getLoginName());

        fragmentManager=getFragmentManager();

        // The project list is the starting content, matching the initial projectShown value and
        // the title set above.
        showProjectFragment();

        loadingDialog=new LoadingDialog(this);
        messageDialog=new MessageDialog(this);

        // close when the signature check fails
        if(!Cad.checkSign()){
            // finish runs after the views, the fragment and the dialogs are set up, so the
            // activity closes right after this creation pass.
            finish();
        }
    }

    /**
     * Each call also re-enables the home/up button. When there is no action bar, the call does
     * nothing.
     */
    public void setActionBarTitle(String title){
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setTitle(title);
        }
    }

    private void showProjectFragment(){
        switchFragment(new ProjectFragment());
    }

    private void switchFragment(Fragment fragment){
        // The flag is set before invalidateOptionsMenu so that the rebuilt menu sees the new
        // fragment type. A ProjectFragment gets the actionbar_menu items, and every other fragment
        // gets an empty menu.
        projectShown=fragment instanceof ProjectFragment;
        currentFragment=fragment;
        FragmentTransaction transaction=fragmentManager.beginTransaction();
        // replace removes whatever fragment sits in main_content, so only the newest one stays
        // attached. The transaction is not added to the back stack.
        transaction.replace(R.id.main_content, currentFragment);
        transaction.commit();
        // Forces onCreateOptionsMenu to run again for the new fragment.
        invalidateOptionsMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogUtil.debug("MainActivity","onResume");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(projectShown){
            getMenuInflater().inflate(R.menu.actionbar_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id=item.getItemId();
        switch (id){
            case R.id.action_add:
                CalculationActivity.start(this);
                break;
            case android.R.id.home:
                // The home button acts as the drawer toggle: it closes an open drawer and
                // otherwise opens it.
                if(drawerLayout.isDrawerOpen(GravityCompat.START)){
                    drawerLayout.closeDrawer(GravityCompat.START);
                }else{
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after the activity's state is restored lets the drawer icon match a drawer that
        // was restored open.
        drawerToggle.syncState();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back key sends the app to the home screen instead of closing it
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // Launching the home category moves the user to the launcher while this activity stays
            // in its task, and returning true stops the default back handling.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The sticky copy is removed after the loading dialog closes and before the request type is
     * checked. Every response this activity receives is therefore cleared from sticky storage,
     * including responses for other requests.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(final ApiResponse response){
        if(loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        EventBus.getDefault().removeStickyEvent(response);
        if(LogoutRequest.matches(response)){
            if(response.isSuccessful()){
                JsonData jsonData=response.parseBody();
                if(jsonData.isSuccess()){
                    // Success only starts LoginActivity; SessionStore is not touched here, and
                    // this activity is not finished.
                    LoginActivity.start(this);
                }else{
                    if(jsonData.isValidatorError()){
                        messageDialog.showMessage(jsonData.getFirstErrorTip());
                    }else if(jsonData.isControllerError()){
                        messageDialog.showMessage(jsonData.getMsg());
                    }
                }
            }else{
                // The retry resends the same LogoutRequest. Unlike the login retry, it shows no
                // loading dialog, so the dialog is already closed when the next response arrives.
                messageDialog.showConfirm("网络异常，请检查网络后重试", "重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        messageDialog.dismiss();
                        response.getRequest().execute();
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The avatar image also has this listener, but its id is not listed, so a tap on it
            // falls to default and does nothing.
            case R.id.login_user_info:
            case R.id.login_user_info_line:
                messageDialog.showTwoButtons("确定退出账户？", "确定", "取消",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        // Only the button reported as R.id.enter shows the loading dialog and
                        // sends the logout; any other button just closes the dialog.
                        if(which==R.id.enter){
                            loadingDialog.show();
                            new LogoutRequest().execute();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // The drawer closes for every item, including unknown ones. Returning true marks the
        // tapped item as selected.
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (menuItem.getItemId()){
            case R.id.navigation_item_my_project:
                showProjectFragment();
                break;
            // Help items 1 to 25 each pass their own number to HelpFragment.newInstance; for
            // example, navigation_item_help7 passes 7.
            case R.id.navigation_item_help1:
                switchFragment(HelpFragment.newInstance(1));
                break;
            case R.id.navigation_item_help2:
                switchFragment(HelpFragment.newInstance(2));
                break;
            case R.id.navigation_item_help3:
                switchFragment(HelpFragment.newInstance(3));
                break;
            case R.id.navigation_item_help4:
                switchFragment(HelpFragment.newInstance(4));
                break;
            case R.id.navigation_item_help5:
                switchFragment(HelpFragment.newInstance(5));
                break;
            case R.id.navigation_item_help6:
                switchFragment(HelpFragment.newInstance(6));
                break;
            case R.id.navigation_item_help7:
                switchFragment(HelpFragment.newInstance(7));
                break;
            case R.id.navigation_item_help8:
                switchFragment(HelpFragment.newInstance(8));
                break;
            case R.id.navigation_item_help9:
                switchFragment(HelpFragment.newInstance(9));
                break;
            case R.id.navigation_item_help10:
                switchFragment(HelpFragment.newInstance(10));
                break;
            case R.id.navigation_item_help11:
                switchFragment(HelpFragment.newInstance(11));
                break;
            case R.id.navigation_item_help12:
                switchFragment(HelpFragment.newInstance(12));
                break;
            case R.id.navigation_item_help13:
                switchFragment(HelpFragment.newInstance(13));
                break;
            case R.id.navigation_item_help14:
                switchFragment(HelpFragment.newInstance(14));
                break;
            case R.id.navigation_item_help15:
                switchFragment(HelpFragment.newInstance(15));
                break;
            case R.id.navigation_item_help16:
                switchFragment(HelpFragment.newInstance(16));
                break;
            case R.id.navigation_item_help17:
                switchFragment(HelpFragment.newInstance(17));
                break;
            case R.id.navigation_item_help18:
                switchFragment(HelpFragment.newInstance(18));
                break;
            case R.id.navigation_item_help19:
                switchFragment(HelpFragment.newInstance(19));
                break;
            case R.id.navigation_item_help20:
                switchFragment(HelpFragment.newInstance(20));
                break;
            case R.id.navigation_item_help21:
                switchFragment(HelpFragment.newInstance(21));
                break;
            case R.id.navigation_item_help22:
                switchFragment(HelpFragment.newInstance(22));
                break;
            case R.id.navigation_item_help23:
                switchFragment(HelpFragment.newInstance(23));
                break;
            case R.id.navigation_item_help24:
                switchFragment(HelpFragment.newInstance(24));
                break;
            case R.id.navigation_item_help25:
                switchFragment(HelpFragment.newInstance(25));
                break;
            case R.id.navigation_item_about:
                switchFragment(new AboutFragment());
                break;
            case R.id.navigation_item_modify_password:
                switchFragment(new ModiyPasswordFragment());
                break;
            case R.id.navigation_item_feedback:
                switchFragment(new FeedBackFragment());
                break;
            default:
                break;

        }
        return true;
    }

    /**
     * Starts the activity with no extras; LoginActivity calls it after a successful login.
     */
    public static void start(Context context){
        context.startActivity(new Intent(context,MainActivity.class));
    }

}
