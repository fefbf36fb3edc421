/*
 * Connects PersonFragment's annotated fields and click method to the views of its layout. The
 * constructor looks up each required view by id and assigns it into the fragment. It keeps
 * tv_login so it can attach a debouncing click listener that forwards to onClick. unbind clears
 * those fields and the listener, and it may run only once.
 */
package com.welvobex.manypaper.person;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvobex.manypaper.R;

public class PersonFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which marks the bindings as cleared.
   */
  private PersonFragment target;

  /**
   * Kept so unbind can detach the listener it attached.
   */
  private View viewTvLogin;

  @UiThread
  public PersonFragment_ViewBinding(final PersonFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, naming the field in the message, when the id is missing from
    // source or the view has another type.
    target.ivPersonHead = Utils.findRequiredViewAsType(source, R.id.iv_person_head, "field 'ivPersonHead'", ImageView.class);
    target.tvMobile = Utils.findRequiredViewAsType(source, R.id.tv_mobile, "field 'tvMobile'", TextView.class);
    target.ivVipIcon = Utils.findRequiredViewAsType(source, R.id.iv_vip_icon, "field 'ivVipIcon'", ImageView.class);
    target.tvVipInfo = Utils.findRequiredViewAsType(source, R.id.tv_vip_info, "field 'tvVipInfo'", TextView.class);
    target.llVip = Utils.findRequiredViewAsType(source, R.id.ll_vip, "field 'llVip'", LinearLayout.class);
    target.btnVip = Utils.findRequiredViewAsType(source, R.id.btn_vip, "field 'btnVip'", Button.class);
    target.rlvTools = Utils.findRequiredViewAsType(source, R.id.rlv_tools, "field 'rlvTools'", RecyclerView.class);
    target.rlvMoreService = Utils.findRequiredViewAsType(source, R.id.rlv_more_service, "field 'rlvMoreService'", RecyclerView.class);
    target.llMoreService = Utils.findRequiredViewAsType(source, R.id.ll_more_service, "field 'llMoreService'", LinearLayout.class);
    target.llLogin = Utils.findRequiredViewAsType(source, R.id.ll_login, "field 'llLogin'", LinearLayout.class);
    target.llNotLogin = Utils.findRequiredViewAsType(source, R.id.ll_not_login, "field 'llNotLogin'", LinearLayout.class);
    // Looked up once as a plain View because it serves both the tvLogin field and the click
    // listener.
    view = Utils.findRequiredView(source, R.id.tv_login, "field 'tvLogin' and method 'onClick'");
    target.tvLogin = Utils.castView(view, R.id.tv_login, "field 'tvLogin'", TextView.class);
    viewTvLogin = view;
    // DebouncingOnClickListener drops further clicks that arrive in quick succession before
    // forwarding one to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonFragment target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPersonHead = null;
    target.tvMobile = null;
    target.ivVipIcon = null;
    target.tvVipInfo = null;
    target.llVip = null;
    target.btnVip = null;
    target.rlvTools = null;
    target.rlvMoreService = null;
    target.llMoreService = null;
    target.llLogin = null;
    target.llNotLogin = null;
    target.tvLogin = null;

    // Removes the listener so the view no longer holds a reference to the fragment.
    viewTvLogin.setOnClickListener(null);
    viewTvLogin = null;
  }
}
