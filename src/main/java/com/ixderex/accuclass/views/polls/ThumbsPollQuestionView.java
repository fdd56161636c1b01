package com.ixderex.accuclass.views.polls;

import android.content.Context;

import com.ixderex.accuclass.services.entities.Poll;

/**
 * Poll question answered by tapping thumbs up or thumbs down, in the order of the poll's choices
 * ("Thumbs up", "Thumbs down").
 */
@SuppressWarnings("unused")
public class ThumbsPollQuestionView extends SymbolsPollQuestionView {

    public ThumbsPollQuestionView(Poll poll, Context context) {
        super(poll, context, "\uD83D\uDC4D", "\uD83D\uDC4E");
    }
}
