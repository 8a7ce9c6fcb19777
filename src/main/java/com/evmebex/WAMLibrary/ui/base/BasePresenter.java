package com.EvmeBex.WAMLibrary.ui.base;

/**
 * Holds at most one view. detachView drops the reference so the presenter does not keep a finished
 * view alive.
 */
public class BasePresenter <T extends MvpView> implements MvpPresenter<T> {

    private T view;

    @Override
    public void attachView(T mvpView) {
        view = mvpView;
    }

    @Override
    public void detachView() {
        view = null;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    public T getView() {
        return view;
    }

    // Check if a view is attached to the presenter. You should always call this method before
    // calling any methods on the view.
    public void checkViewAttached() {
        if (!isViewAttached()) throw new MvpViewNotAttachedException();
    }

    public static class MvpViewNotAttachedException extends RuntimeException {
        public MvpViewNotAttachedException() {
            super("Please call MvpPresenter.attachView(MvpView) before" + " requesting data to the MvpPresenter");
        }
    }
}
