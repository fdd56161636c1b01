package com.ixderex.accuclass.views.polls;

import android.content.Context;

import com.ixderex.accuclass.services.entities.Poll;

/**
 * Poll question answered by tapping one of three faces, from unhappy to happy, in the order of the
 * poll's choices.
 */
@SuppressWarnings("unused")
public class ThreeSatisfactionLevelsPollQuestionView extends SymbolsPollQuestionView {

    public ThreeSatisfactionLevelsPollQuestionView(Poll poll, Context context) {
        super(poll, context, "\uD83D\uDE41", "\uD83D\uDE10", "\uD83D\uDE42");
    }
}
