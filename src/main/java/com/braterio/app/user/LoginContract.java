/*
 * Declares an empty login view and a presenter that uploads a user's id, name and avatar.
 */
package com.braterio.app.user;

import com.braterio.app.base.BaseContract;

public interface LoginContract {

    public interface View extends BaseContract.View {

    }

    public interface Presenter {
        void upLoad(String userId, String userName, String headIcon);
    }
}
