/*
 * Builds the personal page: login state, VIP status, a fixed tools grid and a "more services" grid
 * supplied by the server. onViewCreated binds the views, registers for account events and sets up
 * both grids. Each onResume then swaps the logged-in and logged-out panels, asks UserManager to
 * refresh account info for logged-in users, and posts to "personal/index". The response fills the
 * mobile number, avatar and service list, and serviceVos is shared by the adapter and its click
 * handler. The VIP views change only in the RefreshAccountInfoEvent handler, which reads
 * UserManager's static VIP fields.
 */
package com.welvobex.manypaper.person;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qq.e.comm.util.StringUtil;
import com.welvobex.manypaper.BaseFragment;
import com.welvobex.manypaper.BuyVipActivity;
import com.welvobex.manypaper.FeedbackActivity;
import com.welvobex.manypaper.R;
import com.welvobex.manypaper.SettingActivity;
import com.welvobex.manypaper.WebViewActivity;
import com.welvobex.manypaper.event.RefreshAccountInfoEvent;
import com.welvobex.manypaper.login.UserManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rxhttp.wrapper.param.RxHttp;

import utils.UpdateVersionUtils;

public class PersonFragment extends BaseFragment {

    @BindView(R.id.iv_person_head)
    ImageView ivPersonHead;
    @BindView(R.id.tv_mobile)
    TextView tvMobile;

    @BindView(R.id.iv_vip_icon)
    ImageView ivVipIcon;
    @BindView(R.id.tv_vip_info)
    TextView tvVipInfo;

    @BindView(R.id.ll_vip)
    LinearLayout llVip;
    @BindView(R.id.btn_vip)
    Button btnVip;

    @BindView(R.id.rlv_tools)
    RecyclerView rlvTools;

    private MoreToolsAdapter moreToolsAdapter;

    @BindView(R.id.rlv_more_service)
    RecyclerView rlvMoreService;
    /**
     * Stays null when the hide-feature flag is set at init, because initMoreService returns before
     * creating it.
     */
    MoreServerAdapter moreServerAdapter;
    /**
     * Backing list of the services adapter, cleared and refilled in place so the adapter and the
     * click handler see the same entries and a click position indexes it directly.
     */
    List<PersonalInfo.PersonalServiceVosBean> serviceVos = new ArrayList<>();
    /**
     * Holds the jump types the click handler can open. After each fetch, items whose type is not
     * in it are dropped from serviceVos.
     */
    List<String> jumpUrls = new ArrayList<>();

    @BindView(R.id.ll_more_service)
    LinearLayout llMoreService;

    @BindView(R.id.ll_login)
    LinearLayout llLogin;
    @BindView(R.id.ll_not_login)
    LinearLayout llNotLogin;

    @BindView(R.id.tv_login)
    TextView tvLogin;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_person, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding must come first, because the listeners below and initTools and initMoreService
        // all use the bound views.
        ButterKnife.bind(this, view);
        // The subscription is sticky, so the last posted RefreshAccountInfoEvent arrives right
        // after registering and fills the VIP views before any new refresh. It is paired with the
        // unregister in onDestroyView, so a rebuilt view registers again.
        EventBus.getDefault().register(this);

        // The VIP text and the button both open the purchase screen. The event handler later
        // removes the text's listener for lifetime VIPs.
        tvVipInfo.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), BuyVipActivity.class));
        });
        btnVip.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), BuyVipActivity.class));
        });

        initTools();
        initMoreService();
    }

    /**
     * Shows one of the two panels by login state. Only a logged-in user triggers an account
     * refresh, whose result comes back as RefreshAccountInfoEvent. The personal-info request is
     * sent in both cases, so the services grid also loads for guests.
     */
    private void updateUserInfo() {
        if (UserManager.isLogin()) {
            llLogin.setVisibility(View.VISIBLE);
            llNotLogin.setVisibility(View.GONE);
            UserManager.refreshAccountInfo(getContext());
        } else {
            llLogin.setVisibility(View.GONE);
            llNotLogin.setVisibility(View.VISIBLE);
        }

        getPersonalInfo();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to this screen, so a login or purchase made in another activity
        // shows up when the user comes back.
        updateUserInfo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the register in onViewCreated, so a destroyed view stops receiving account
        // events.
        EventBus.getDefault().unregister(this);
    }

    private void initTools() {
        // The switch below depends on this insertion order: position 0 is contact, 1 is help and
        // feedback, 2 is settings.
        List<MoreToolsAdapter.MoreToolsItem> moreToolsItems = new ArrayList<>();
        moreToolsItems.add(new MoreToolsAdapter.MoreToolsItem("联系客服", R.drawable.person_tool_customer, false));
        moreToolsItems.add(new MoreToolsAdapter.MoreToolsItem("帮助与反馈", R.drawable.person_tool_help, false));
        moreToolsItems.add(new MoreToolsAdapter.MoreToolsItem("设置", R.drawable.person_tool_setting, false));
        moreToolsAdapter = new MoreToolsAdapter(moreToolsItems);
        moreToolsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                switch (position) {
                    case 0:
                        // Contact and feedback require login and send guests to the login flow.
                        // Settings opens for anyone.
                        if (UserManager.isLogin()) {
                            showContactDialog();
                        } else {
                            UserManager.gotoLogin(getActivity());
                        }
                        break;
                    case 1:
                        if (UserManager.isLogin()) {
                            Intent feedbackIntent = new Intent(getActivity(), FeedbackActivity.class);
                            startActivity(feedbackIntent);
                        } else {
                            UserManager.gotoLogin(getActivity());
                        }
                        break;
                    case 2:
                        // 设置
                        Intent intent = new Intent(getActivity(), SettingActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });

        // Four columns, so the three tools fit in one row.
        rlvTools.setLayoutManager(new GridLayoutManager(getContext(), 4));
        rlvTools.setAdapter(moreToolsAdapter);
    }

    /**
     * 初始化 更多服务
     */
    private void initMoreService() {
        // With the hide flag set, the section is hidden and neither the adapter nor the jump-type
        // list is built. getPersonalInfo checks the same flag before it touches the adapter.
        if (UpdateVersionUtils.Companion.getHideFeature()) {
            llMoreService.setVisibility(View.GONE);
            return;
        }

        jumpUrls.add("WEB_OUTSITE");
        jumpUrls.add("COMMON_PERSON");
        jumpUrls.add("COMMON");

        moreServerAdapter = new MoreServerAdapter(serviceVos);
        rlvMoreService.setLayoutManager(new GridLayoutManager(getContext(), 4));
        rlvMoreService.setAdapter(moreServerAdapter);
        moreServerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position matches serviceVos after filtering, because the adapter displays
                // that same list.
                String title = serviceVos.get(position).getTitle();
                String jumpUrl = serviceVos.get(position).getJumpUrl();
                String jumpType = serviceVos.get(position).getJumpType();

                // Only the exact value "YES" demands login. A guest is sent to login and the click
                // ends there. Any other value, including null, opens without login.
                if ("YES".equals(serviceVos.get(position).getLoginFlag())) {
                    if (!UserManager.isLogin()) {
                        UserManager.gotoLogin(getActivity());
                        return;
                    }
                }

                // An empty or null URL makes the click do nothing. A type outside the three
                // branches also does nothing.
                if (!StringUtil.isEmpty(jumpUrl)) {
                    // 内部链接
                    if ("COMMON".equals(jumpType)) {
                        gotoWebView(jumpUrl, title);
                    }
                    // 带账号参数的链接
                    else if ("COMMON_PERSON".equals(jumpType)) {
                        // Only the literal {params} placeholder is replaced. For account id 42, a
                        // URL ending in {params} ends in ?aid=42&appName= followed by the fixed
                        // app name. A URL without the placeholder opens unchanged.
                        jumpUrl = jumpUrl.replace("{params}", "?aid=" + UserManager.getAccountId() + "&appName=HAODUOZHI_BONIU");
                        gotoWebView(jumpUrl, title);
                    }
                    // 外部打开链接
                    else if ("WEB_OUTSITE".equals(jumpType)) {
                        // ACTION_VIEW hands the URL to whichever installed app handles it, outside
                        // this app.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(jumpUrl);
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * 获取个人信息
     */
    private void getPersonalInfo() {
        // Captured so the callbacks can check whether this fragment is still attached.
        PersonFragment ctx = this;
        RxHttp
                .postEncryptJson("personal/index")
                .asResponse(PersonalInfo.class)
                .subscribe(personalInfo -> {
                            // runOnUiThread moves the view updates to the main thread, whichever
                            // thread the callback runs on. With no activity, the fragment is
                            // detached and nothing is shown.
                            Activity activity = ctx.getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The fragment can detach between the post and the run.
                                    if(!ctx.isAdded()){
                                        return;
                                    }
                                    // Mobile and avatar are filled only for logged-in users, so a
                                    // guest keeps whatever the views already show.
                                    if (UserManager.isLogin()) {
                                        tvMobile.setText(personalInfo.getMobile());

                                        Glide
                                                .with(ctx)
                                                .load(personalInfo.getHeadImg())
                                                .into(ivPersonHead);
                                    }

                                    // 更多服务
                                    List<PersonalInfo.PersonalServiceVosBean> personalServiceVos = personalInfo.getPersonalServiceVos();

                                    // An empty list hides the section.
                                    if (personalServiceVos.size() > 0) {
                                        // Checked again because moreServerAdapter was never
                                        // created if the flag was set at init.
                                        if (UpdateVersionUtils.Companion.getHideFeature()) {
                                            llMoreService.setVisibility(View.GONE);
                                        } else {
                                            serviceVos.clear();
                                            serviceVos.addAll(personalServiceVos);
                                            moreServerAdapter.notifyDataSetChanged();
                                            llMoreService.setVisibility(View.VISIBLE);

                                            // 去掉不支持的跳转类型
                                            for (PersonalInfo.PersonalServiceVosBean vo : personalServiceVos) {
                                                if (!jumpUrls.contains(vo.getJumpType())) {
                                                    serviceVos.remove(vo);
                                                    moreServerAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        }
                                    } else {
                                        llMoreService.setVisibility(View.GONE);
                                    }
                                }
                            });

                        },
                        e -> {
                            // A failure only shows the error message, on the main thread and only
                            // while attached. The views keep their earlier values.
                            Activity activity = ctx.getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(() -> Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show());
                        });
    }

    /**
     * The URL is always put under "url". The "title" extra is added only when the title is
     * non-null.
     */
    private void gotoWebView(String jumpUrl, String title) {
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("url", jumpUrl);
        if (title != null) {
            intent.putExtra("title", title);
        }
        startActivity(intent);
    }

    /**
     * Called through the debouncing listener that the view binding attaches to tv_login.
     */
    @OnClick({R.id.tv_login})
    void onClick(View view) {
        if (view.getId() == R.id.tv_login) {
            UserManager.gotoLogin(getActivity());
        }
    }

    /**
     * Shows a transparent dialog with two copy-and-open buttons and a close button. Each button
     * copies a contact id to the clipboard, shows a toast, and after 2000 ms tries to open the
     * matching chat app.
     */
    private void showContactDialog() {
        View contactView = getLayoutInflater().inflate(R.layout.dialog_contact, null);

        AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.DialogTheme_Transparent)
                .setView(contactView)
                .show();

        PersonFragment ctx = this;
        contactView.findViewById(R.id.wechat).setOnClickListener(v -> {

            ClipboardManager cmb = (ClipboardManager) ctx.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("wechat_id", "support_wechat_example"));
            Toast.makeText(ctx.getContext(), "已复制，请前往微信添加客服", Toast.LENGTH_SHORT).show();

            // The Handler uses the looper of the click's thread, the main thread. The 2-second
            // delay lets the toast be read before the app switch.
            new Handler().postDelayed(() -> {
                // The user may have left the screen, and the fragment its activity, meanwhile.
                if (!ctx.isAdded()) {
                    return;
                }
                IWXAPI api = WXAPIFactory.createWXAPI(ctx.getContext(), "YOUR_WECHAT_APP_ID");
                // If the app is missing, only a toast appears, and the copied id stays in the
                // clipboard.
                if (api.isWXAppInstalled()) {
                    api.openWXApp();
                } else {
                    Toast.makeText(ctx.getContext(), "微信未安装", Toast.LENGTH_SHORT).show();
                }
            }, 2000);
        });
        contactView.findViewById(R.id.qq).setOnClickListener(v -> {

            ClipboardManager cmb = (ClipboardManager) ctx.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("qq_id", "10000001"));
            Toast.makeText(ctx.getContext(), "已复制，请前往QQ添加客服", Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(() -> {
                if (!ctx.isAdded()) {
                    return;
                }
                try {
                    // The chat URI is opened through ACTION_VIEW. ActivityNotFoundException means
                    // no installed app handles its scheme.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + "10000001")));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(ctx.getContext(), "QQ未安装", Toast.LENGTH_SHORT).show();
                }
            }, 2000);
        });
        // Dismissing does not cancel the delayed runnables already posted by the buttons.
        contactView.findViewById(R.id.close).setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    /**
     * Lifetime VIP is checked first, so it wins even when isVip is also set. That state hides the
     * purchase row and drops the text's click listener. A timed VIP sees the expiry time and a
     * renew button. A non-VIP sees the not-VIP icon and a button to subscribe. ThreadMode.MAIN
     * already delivers on the main thread, so runOnUiThread runs the block at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onRefreshAccountInfoEvent(RefreshAccountInfoEvent event) {
        getActivity().runOnUiThread(() -> {
            if (UserManager.isForeverVip) {
                ivVipIcon.setImageResource(R.drawable.person_vip);
                tvVipInfo.setText("终身VIP用户");
                tvVipInfo.setOnClickListener(null);

                llVip.setVisibility(View.GONE);
            } else {
                if (UserManager.isVip) {
                    ivVipIcon.setImageResource(R.drawable.person_vip);
                    tvVipInfo.setText("会员：" + UserManager.vipExpireTime + " 过期 >");

                    llVip.setVisibility(View.VISIBLE);
                    btnVip.setText("续费");
                } else {
                    ivVipIcon.setImageResource(R.drawable.person_not_vip);
                    tvVipInfo.setText("未开通会员 >");

                    llVip.setVisibility(View.VISIBLE);
                    btnVip.setText("开通");
                }
            }
        });
    }
}
