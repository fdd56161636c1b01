/*
 * Reads, saves and clears the stored account through AccountDao, and copies saved accounts into
 * the default UserSession while someone is logged in. getAccount and logout swallow SQL errors,
 * returning null or doing nothing, while updateOrInsert passes them to the caller.
 */
package com.ixderex.accuclass.data.factory;

import com.ixderex.accuclass.data.dao.impl.AccountDao;
import com.ixderex.accuclass.data.entities.impl.Account;
import com.ixderex.accuclass.session.UserSession;

import java.sql.SQLException;
import java.util.List;

public class AccountFactory {
    public AccountFactory() {}

    /**
     * Get logged or last-logged account
     * @return Account object corresponding to logged or last-logged account
     */
    public Account getAccount()
    {
        try {
            List<Account> accounts = new AccountDao().getAll();

            if (accounts.isEmpty())
                return null;

            // When several rows exist, the first row in the DAO's order is taken as the account.
            return accounts.get(0);

        } catch (SQLException e) {
            return null;
        }
    }

    public void updateOrInsert(Account account) throws SQLException {
        new AccountDao().updateOrInsert(account);

        // The database write comes first, so the session is refreshed only after a successful
        // save.
        if (!UserSession.getDefault().isLogged())
            return;

        UserSession.getDefault().update(account);
    }

    /**
     * Truncates all data
     */
    public void logout()
    {
        try {
            new AccountDao().dropAll();
        } catch (SQLException ignored) {}
    }
}
