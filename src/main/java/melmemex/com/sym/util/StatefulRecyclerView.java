/*
 * Saves the layout manager's scroll state next to the view's own state in one Bundle. The restored
 * layout-manager state is held until setAdapter runs, so the position is applied even when the
 * adapter is set after restoration. The held state is applied once and then cleared.
 */
package melmemex.com.sym.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 스크롤 위치를 지키는 RecyclerView: 복원된 위치를 어댑터가 늦게(서버 응답 뒤) 붙어도 그때 적용한다.
 */
public class StatefulRecyclerView extends RecyclerView {
    private static final String SAVED_SUPER_STATE = "super-state";
    private static final String SAVED_LAYOUT_MANAGER = "layout-manager-state";
    private Parcelable mLayoutManagerSavedState;

    public StatefulRecyclerView(Context context) {
        super(context);
    }

    public StatefulRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(SAVED_SUPER_STATE, super.onSaveInstanceState());
        if (getLayoutManager() != null) {
            bundle.putParcelable(SAVED_LAYOUT_MANAGER, getLayoutManager().onSaveInstanceState());
        }
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            // Both keys come from onSaveInstanceState. A state that is not a Bundle goes to super
            // unchanged.
            mLayoutManagerSavedState = ((Bundle) state).getParcelable(SAVED_LAYOUT_MANAGER);
            state = ((Bundle) state).getParcelable(SAVED_SUPER_STATE);
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        if (mLayoutManagerSavedState != null && getLayoutManager() != null) {
            getLayoutManager().onRestoreInstanceState(mLayoutManagerSavedState);
            // Cleared so that a later adapter swap does not jump back to the restored position.
            mLayoutManagerSavedState = null;
        }
    }
}
