/*
 * Binds the nav_header_main layout, a LinearLayout root with an ImageView iv_account and a
 * TextView tv_sub. Either inflate overload builds the tree and delegates to bind, and bind can
 * also be called on an already inflated header view. In every path both views must exist under the
 * root, or a NullPointerException naming the first missing id is thrown.
 */
package cl.evravo.autentiamovil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.evravo.autentiamovil.R;

public final class NavHeaderMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivAccount;

  @NonNull
  public final TextView tvSub;

  private NavHeaderMainBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivAccount,
      @NonNull TextView tvSub) {
    this.rootView = rootView;
    this.ivAccount = ivAccount;
    this.tvSub = tvSub;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // If attachToParent is true and parent is null, addView throws a NullPointerException. The
    // one-argument overload avoids this by passing false.
    View root = inflater.inflate(R.layout.nav_header_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      ImageView ivAccount = ViewBindings.findChildViewById(rootView, R.id.iv_account);
      if (ivAccount == null) {
        id = R.id.iv_account;
        break missingId;
      }

      // Checked only after iv_account is found, so when both views are absent only iv_account
      // appears in the message.
      TextView tvSub = ViewBindings.findChildViewById(rootView, R.id.tv_sub);
      if (tvSub == null) {
        id = R.id.tv_sub;
        break missingId;
      }

      return new NavHeaderMainBinding((LinearLayout) rootView, ivAccount, tvSub);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
