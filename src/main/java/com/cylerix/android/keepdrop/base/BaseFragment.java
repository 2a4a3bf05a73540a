/*
 * A base fragment built on RxFragment that forwards hidden-state changes to its child fragments
 * and logs each resume with its class name through IGGAgent. It also wraps UpEventUtil click
 * reporting and a class-based startActivityForResult.
 */
package com.cylerix.android.keepdrop.base;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.cylerix.android.keepdrop.statistics.UpEventUtil;
import com.syvitia.libs.statistics.IGGAgent;
import com.trello.rxlifecycle2.components.support.RxFragment;

public abstract class BaseFragment extends RxFragment {
  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Forwarding lets nested fragments inside a show/hide container react when the parent is
    // hidden or shown, since they get no such call on their own.
    if (getChildFragmentManager() != null && getChildFragmentManager()
        .getFragments() != null && getChildFragmentManager()
        .getFragments().size() > 0) {
      for (int i = 0; i < getChildFragmentManager()
        .getFragments().size(); i++) {
        Fragment fragment = getChildFragmentManager()
            .getFragments().get(i);
        fragment.onHiddenChanged(hidden);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    IGGAgent.getIGGAgent().onEvent(getClass().getName());
  }

  public void onClickEvent(String eventId) {
    UpEventUtil.onClickEvent(eventId, getContext());
  }

  public void onClickEvent(String eventId, String label, Context context) {
    // The context argument is ignored; the fragment's own getContext() is passed instead.
    UpEventUtil.onClickEvent(eventId, label, getContext());
  }

  public void startActivityForResult(Class clazz, int requestCode) {
    Intent intent = new Intent(getContext(), clazz);
    startActivityForResult(intent, requestCode);
  }

  public void upLoadEvent(String eventId) {
    UpEventUtil.onClickEvent(eventId, getContext());
  }
}
