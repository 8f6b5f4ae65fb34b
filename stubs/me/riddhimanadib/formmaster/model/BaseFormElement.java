/*
 * Stand-in for FormMaster's form element (me.riddhimanadib.formmaster, not served): a tag, a title,
 * a hint, a required flag and the value the user entered or picked (a String). The setters return
 * the element's own type so that they chain.
 */
package me.riddhimanadib.formmaster.model;

public abstract class BaseFormElement<T extends BaseFormElement<T>> {

    private int mTag;
    private String mTitle;
    private String mHint;
    private String mValue;
    private boolean mRequired;

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setTag(int tag) {
        mTag = tag;
        return self();
    }

    public T setTitle(String title) {
        mTitle = title;
        return self();
    }

    public T setHint(String hint) {
        mHint = hint;
        return self();
    }

    public T setRequired(boolean required) {
        mRequired = required;
        return self();
    }

    public T setValue(String value) {
        mValue = value;
        return self();
    }

    public int getTag() {
        return mTag;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getHint() {
        return mHint;
    }

    public String getValue() {
        return mValue;
    }

    public boolean isRequired() {
        return mRequired;
    }
}
