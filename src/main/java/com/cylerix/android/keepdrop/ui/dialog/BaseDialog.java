/*
 * Each fragment callback feeds its matching FragmentEvent into one BehaviorSubject, which
 * lifecycle() and the bind methods read. Rising events (attach through resume, and create view)
 * are sent after the super call, and falling ones (pause through detach) before it. A bound stream
 * therefore ends while the fragment is still in the state it is leaving.
 */
package com.cylerix.android.keepdrop.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Base of the app's fragment dialogs. The view comes from getLayoutId(); once it exists,
 * initView, initData and initListener run in that order. Key events of the dialog go to onKey.
 * Streams composed with bindToLifecycle() end with the matching fragment event.
 */
public abstract class BaseDialog extends DialogFragment
        implements DialogInterface.OnKeyListener, LifecycleProvider<FragmentEvent> {

    /**
     * As a BehaviorSubject, it hands a late subscriber the most recent event first, so a stream
     * bound mid-life still sees the current state.
     */
    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();
    private DialogInterface.OnDismissListener onDismissListener;

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    protected abstract void initData();

    protected abstract void initListener();

    /**
     * Shows the dialog tagged with its class name; ignored without a manager or when already added.
     */
    public void show(FragmentManager manager) {
        // Skipping the call when the fragment is already added avoids adding the same fragment a
        // second time.
        if (manager != null && !isAdded()) {
            show(manager, getClass().getName());
        }
    }

    /**
     * Called when the dialog is dismissed.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Only one listener is kept: a later call replaces the earlier one, and null clears it.
        onDismissListener = listener;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The super call runs first, so the dialog fragment finishes its own dismissal before the
        // listener hears of it.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog() is null when the fragment is shown without a dialog, and then key events are
        // not routed to onKey.
        if (getDialog() != null) {
            getDialog().setOnKeyListener(this);
        }
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    /** Subclasses read their views through getView() once initView has run, when it is set. */
    @Override
    @NonNull
    public View getView() {
        // Only narrows the annotation to non-null; super still returns null before onCreateView
        // and after onDestroyView.
        return super.getView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sent before the init steps, so a stream bound there with bindToLifecycle() ends at
        // DESTROY_VIEW rather than at a later event.
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
        initView(view);
        initData();
        initListener();
    }

    @Override
    public final Observable<FragmentEvent> lifecycle() {
        // hide() exposes the events without letting callers push their own into the subject.
        return lifecycleSubject.hide();
    }

    @Override
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull FragmentEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycleAndroid.bindFragment(lifecycleSubject);
    }

    @Override
    public void onAttach(@NonNull android.content.Context context) {
        super.onAttach(context);
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onPause() {
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }
}
