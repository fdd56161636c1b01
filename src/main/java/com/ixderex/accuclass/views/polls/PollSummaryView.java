/*
 * Base for poll summary views, typed by the summary class it shows. It inflates the subclass's
 * layout during construction and keeps the summary in a field for subclasses to read. createView
 * chooses the subclass by a naming rule based on the poll's type.
 */
package com.ixderex.accuclass.views.polls;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ixderex.accuclass.services.entities.PollSummary;
import com.ixderex.commons.utils.StringUtils;

import java.lang.reflect.Constructor;

public abstract class PollSummaryView<T extends PollSummary> extends FrameLayout {

    public static <T extends PollSummaryView> T createView(PollSummary summary, Context context) {
        try {
            // For example, a type name that capitalizes to Text resolves to TextPollSummaryView.
            String viewName = StringUtils.capitalize(summary.getPoll().getType().name()).concat("PollSummaryView");
            String pack = getPackage();
            Class<? extends PollSummaryView> viewClass = Class.forName(String.format("%s.%s", pack, viewName))
                    .asSubclass(PollSummaryView.class);
            // The constructor is looked up by the summary's runtime class, so the subclass must
            // declare that exact parameter type, not a supertype.
            Constructor constructor = viewClass.getConstructor(summary.getClass(), Context.class);
            return (T) constructor.newInstance(summary, context);
        } catch (Exception error) {
            return null;
        }
    }

    private static String getPackage() {
        return PollSummaryView.class.getPackage().getName();
    }

    protected T summary;

    public PollSummaryView(T summary, Context context) {
        super(context);
        this.summary = summary;
        // This runs inside the base constructor, before the subclass constructor body has run.
        inflateView();
    }

    private void inflateView() {
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
    }

    protected abstract int getLayoutId();
}
