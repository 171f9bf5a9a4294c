/*
 * Visits tree nodes and hands each one to the builder's handlers in list order.
 */
package com.apptimize;

class HandlerVisitor extends NodeVisitor {
	final PipelineBuilder outer;
	
	private HandlerVisitor(PipelineBuilder builder) {
		super();
		
		this.outer = builder;
	}
	
	@Override
	public void visit(TreeNode node) {
		// The flag is read once per visit; when it is nonzero, only the first handler runs for
		// this node.
		int check = Handler.check;
    	for (Handler handler : this.outer.handlers) {
    		handler.handle(node);
    		
    		if (check != 0) {
    			break;
    		}
    	}
    }

	/**
	 * The marker argument is ignored; it only makes the private constructor reachable inside the
	 * package.
	 */
	HandlerVisitor(PipelineBuilder builder, Marker marker) {
		this(builder);
	}
}
