/*
 * Gathers styles into the list the caller passes in. A style event copies its entries into the
 * list through collectInto, and each action adds its condition. Both visits return true.
 */
package com.apptimize;

import java.util.List;

class StyleCollector extends EventVisitor {
    final List      styles;
    final MetaDataV4 variant;

    StyleCollector(MetaDataV4 variant, List styles) {
        this.variant = variant;
        this.styles = styles;
    }

    @Override
    public boolean visitStyles(StylesEvent event) {
        event.collectInto(this.styles);
        return true;
    }

    @Override
    public boolean visitAction(Action action) {
        // The condition is appended as it is, with no duplicate check.
        this.styles.add(action.getCondition());
        return true;
    }
}
