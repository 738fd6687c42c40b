/*
 * Stand-in backend, bookkeeping management (see StandInServer): customers, suppliers and staff,
 * departments, projects, income and expense categories, and sub-users, kept per account book.
 */
package stub.server;

class ManageApi {
    private final StandInServer s;

    ManageApi(StandInServer server) {
        s = server;
    }
}
