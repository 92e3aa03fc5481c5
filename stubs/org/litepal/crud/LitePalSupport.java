// Stand-in for org.litepal.crud.LitePalSupport (the LitePal ORM, served by no registry here): the
// base of record classes; save() stores the record as a new row through the LitePal stand-in.
package org.litepal.crud;

import org.litepal.LitePal;

public class LitePalSupport {
    public boolean save() {
        // Always hands the record to LitePal.insert, whereas LitePal's own save updates the row of
        // a record already saved.
        return LitePal.insert(this);
    }
}
