/*
 * An input box that tells listeners about text changes and the search key. Each trigger removes
 * any pending notifier and posts it again to the main looper, so several edits within one pass of
 * the looper give one notification. The notifier gives the text listeners the current text, then
 * calls the search listeners with this view.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * 搜索框：文字变化后（及按下搜索键时）在主线程稍后通知监听者，文字监听得到当前文字，搜索监听得到本控件
 */
public class SearchView extends LinearLayout {
    private final EditText et_search;
    private final List<Consumer<String>> textListeners = new ArrayList<>();
    private final List<OnClickListener> searchListeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reads the text when it runs, not when it was posted, so listeners see the latest edit.
     */
    private final Runnable notifier = () -> {
        for (Consumer<String> l : textListeners) l.accept(getText());
        for (OnClickListener l : searchListeners) l.onClick(this);
    };

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        et_search = new EditText(context);
        et_search.setSingleLine();
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_search.setOnEditorActionListener((v, actionId, event) -> {
            notifyListeners();
            // Returning true consumes every editor action, not only the search action.
            return true;
        });
        et_search.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) { notifyListeners(); }
        });
        // Width 0 with weight 1 makes the box fill the row's spare width.
        addView(et_search, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private void notifyListeners() {
        handler.removeCallbacks(notifier);
        handler.post(notifier);
    }

    public void setHint(String hint) { et_search.setHint(hint); }

    /**
     * Setting the text fires the text watcher, so this also notifies listeners.
     */
    public void setText(String text) { et_search.setText(text); }

    public String getText() { return et_search.getText().toString(); }

    public void addTextChangedListener(Consumer<String> listener) { textListeners.add(listener); }

    public void addSearchListener(OnClickListener listener) { searchListeners.add(listener); }
}
