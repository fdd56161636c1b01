/*
 * Base for poll question views. It inflates the subclass's layout into itself during construction
 * and leaves reporting the answer to subclasses through getResult. createView picks the subclass
 * by a naming rule based on the poll type, so each type needs a class in this package named after
 * it, with a public (Poll, Context) constructor.
 */
package com.ixderex.accuclass.views.polls;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ixderex.accuclass.services.entities.Poll;
import com.ixderex.commons.utils.StringUtils;

import java.lang.reflect.Constructor;

public abstract class PollQuestionView extends FrameLayout {

    public static <T extends PollQuestionView> T createView(Poll poll, Context context) {
        try {
            // For example, a type name that capitalizes to Text gives TextPollQuestionView.
            String viewName = StringUtils.capitalize(poll.getType().name()).concat("PollQuestionView");
            String pack = getPackage();
            Class<? extends PollQuestionView> viewClass =
                    Class.forName(String.format("%s.%s", pack, viewName))
                            .asSubclass(PollQuestionView.class);
            Constructor constructor = viewClass.getConstructor(Poll.class, Context.class);
            return (T) constructor.newInstance(poll, context);
        } catch (Exception error) {
            return null;
        }
    }

    private static String getPackage() {
        return PollQuestionView.class.getPackage().getName();
    }

    protected final Poll poll;

    public PollQuestionView(Poll poll, Context context) {
        super(context);
        this.poll = poll;
        // This runs before the subclass constructor body, so getLayoutId must not rely on subclass
        // fields. Subclasses can bind views only after super returns.
        inflateView();
    }

    private void inflateView() {
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
    }

    protected abstract int getLayoutId();

    public abstract String getResult();
}
