package com.dalvomex.hap.fv.base.mvp;

/**
 * Base presenter of the MVP pattern; holds a reference to its view and offers lifecycle hooks.
 */
public class BasePresenter<V> {
    protected V mView;

    /**
     * The view is attached at construction, so isViewAttached stays true until detachView clears
     * it.
     */
    public BasePresenter(V view) {
        attachView(view);
    }

    /**
     * 创建时调用
     */
    public void onCreate() {

    }

    /**
     * 显示时调用
     */
    public void onShow() {

    }

    /**
     * 隐藏时调用
     */
    public void onHide() {

    }

    /**
     * 销毁时调用
     */
    public void onDestroy() {

    }

    protected void attachView(V view) {
        mView = view;
    }

    protected void detachView() {
        mView = null;
    }

    protected boolean isViewAttached() {
        return mView != null;
    }
}
