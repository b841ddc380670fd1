package com.zallador.tamino.api.dom.ui;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.docuverse.dom.DOM;

/**
 * JTree whose nodes carry DOM nodes as user objects and label them from the DOM through
 * convertValueToText.
 */
public class DomTreeView extends JTree {
	  DefaultMutableTreeNode root = null;
	  DefaultTreeModel model = null;
	  /**
	   * Static, so setExpandedTree affects every view constructed afterwards, but not views that
	   * already exist.
	   */
	  private static boolean expandTree = false;
	    
	  public DomTreeView(Document document) {
	    
	    if (document != null) {
	      // The child nodes are built under the root before the model is set, so the finished tree
	      // is installed at once.
	      root = new DefaultMutableTreeNode( document );
	      addChildren( root, document );
	      model = new DefaultTreeModel( root );
	      setModel( model );
	      
	      getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	      
	  // expand rows 1 and 4
	      setSelectionInterval(1,1);
	      expandPath(getLeadSelectionPath());

	      // Rows count visible rows, so row 4 is counted after row 1 has been expanded.
	      setSelectionInterval(4,4);
	      expandPath(getLeadSelectionPath());
	      
	  // expand the whole tree if requested
	      if (expandTree){
			  // Row 0 is the root, which setModel already expands. Each expanded row puts its
			  // children directly below it, so stepping one row at a time through as many rows as
			  // there are nodes expands every node.
			  int row=1;
			  for( Enumeration enu=root.depthFirstEnumeration();
			       enu.hasMoreElements(); ){
		        DefaultMutableTreeNode nd=(DefaultMutableTreeNode)enu.nextElement();
		        setSelectionInterval(row,row);
		        expandPath(getLeadSelectionPath());
		        row++;
			  }
	      }
	    }
	    else{
		  // A null document gives a root with no user object, which is labelled by the default
		  // JTree text.
		  root  = new DefaultMutableTreeNode();
		  model = new DefaultTreeModel( root );
		  setModel( model );
	    }
	  }

	  /**
	   * Adds a tree node for each direct DOM child that addNode accepts, in document order,
	   * recursing through addNode.
	   */
	  protected void addChildren( MutableTreeNode mutNodeParent, org.w3c.dom.Node domNodeStartParent ) {    
	    org.w3c.dom.Node domNodeChild = domNodeStartParent.getFirstChild();
	    // while there are sibling nodes, there is at least one more child
	    while( domNodeChild != null ) {
	      addNode( mutNodeParent, domNodeChild );
	      domNodeChild = domNodeChild.getNextSibling();
	    }

	    // Node has children, expand the lead selection path
	    if (domNodeStartParent.getFirstChild() != null)
	      expandPath(getLeadSelectionPath());
	  }

	  /**
	   * add the passed Node to the tree
	   * @param mutNodeParent the parent Node
	   * @param domNodeToAdd the Node that holds the new subtree
	   */
	  protected void addNode( MutableTreeNode mutNodeParent, org.w3c.dom.Node domNodeToAdd ) {
	    DefaultMutableTreeNode dfmtn = null;
	    boolean addMutNode = false;
	    
	    // Node types not listed here, such as comments, get no tree node, and neither does their
	    // subtree.
	    switch ( domNodeToAdd.getNodeType()){
		  // A CDATA section that is its parent's only child gets no tree node.
		  case Node.CDATA_SECTION_NODE:
			if ( domNodeToAdd.getNextSibling()     != null
			||   domNodeToAdd.getPreviousSibling() != null)
		    	addMutNode=true;
		    
		    break;
		  case Node.DOCUMENT_NODE:
		  case Node.ELEMENT_NODE:
		    addMutNode=true;
		    break;
        case Node.ATTRIBUTE_NODE:
		    addMutNode=true;
		    break;
          
        case Node.PROCESSING_INSTRUCTION_NODE:
		    addMutNode=true;
		    break;
		    
		case Node.TEXT_NODE:
				{
				// no white space format
				String text = domNodeToAdd.getNodeValue();
				// The trimmed value is written back into the DOM itself, but only when trimming
				// removed something.
				String trimmdText=text.trim();

				if ( text.length() > trimmdText.length() )
					domNodeToAdd.setNodeValue(trimmdText);
				
				// Whitespace-only text is dropped. A text node that is its parent's only child is
				// shown in the parent element's label instead.
				if (( domNodeToAdd.getNextSibling()     != null
				||   domNodeToAdd.getPreviousSibling() != null )
				&&   trimmdText.length() > 0 )
		    		addMutNode=true;
				}
		    break;
		}

	    if (addMutNode) {
	    	dfmtn = new DefaultMutableTreeNode( domNodeToAdd, true );
	    	// Inserting at the current child count keeps document order.
	    	mutNodeParent.insert( dfmtn, mutNodeParent.getChildCount() );
	    	addChildren( dfmtn, domNodeToAdd );
	    }
	  }


	  /**
	   * use the start Node to extend the tree by a new subtree
	   * @param startNode the Node where to extend the tree
	   * @param newSubTree the Node that holds the new subtree
	   */
	  public void extendTree( MutableTreeNode startNode, org.w3c.dom.Node newSubTree ) {
	    // Adds the accepted children of newSubTree under startNode; newSubTree itself gets no tree
	    // node.
	    addChildren( startNode, newSubTree );	
	  }

	  /**
	   * set the flag to display complete expanded tree when created
	   * @param mode: true, display tree totally expended
	   */
	  public static void setExpandedTree( boolean mode) {
	    // Affects only trees created after this call.
	    expandTree = mode;	
	  }
	  
	  
	  /**
	   * Returns a string that interprets the node's user object in the
	   * format:
	   *
	   *    "userObject"
	   *
	   * @param	value	the value to be converted
	   * @param	selected	whether or not to change text color to selection color
	   * @param	expanded whether or not the node is currently expanded 
	   * @param	leaf		whether or not the node is a leaf.
	   * @param	row		row of the current node.
	   * @param hasFocus	whether the mouse has focus.
	   * 
	   **/
	   public String convertValueToText(	Object value, boolean selected, boolean expanded, 
	  	  								boolean leaf, int row, boolean hasFocus) {

		String returnValue = null;

		// Only tree nodes that wrap a DOM node get a custom label. Everything else falls through
		// to the JTree default.
		if ( value instanceof DefaultMutableTreeNode ) {
			Object v = ((DefaultMutableTreeNode)value).getUserObject();
			if (v != null && v instanceof org.w3c.dom.Node ) {
				org.w3c.dom.Node inode=(org.w3c.dom.Node)v;
			
				switch ( inode.getNodeType()) {
					case Node.ATTRIBUTE_NODE:
					case Node.DOCUMENT_NODE:
				    	returnValue = inode.getNodeName();
				    	break;
				    	
					case Node.ELEMENT_NODE:
						//check on event of having only a TextNode below this element node
						if ( inode.hasChildNodes() ){
						 	Node firstchild=inode.getFirstChild();
						 	// An element whose single child is text is labelled "name -- text",
						 	// using the child's toString, whose form depends on the DOM
						 	// implementation.
						 	if ( firstchild.getNodeType() == Node.TEXT_NODE
						 	&&   firstchild.getNextSibling() == null
						 	&&   firstchild.toString().length()>0)
							 	returnValue = inode.getNodeName() + " -- " + firstchild.toString();
						 	else
						 		returnValue = inode.getNodeName();
						}
						else 
							returnValue = inode.getNodeName();
					    	
						{
						NamedNodeMap nameAttr=inode.getAttributes();
						 	
						// Attributes are appended as, for example, "item (id:7,lang:en)".
						if( nameAttr.getLength()!= 0 )
						{
							String attNames = returnValue + " (";
							int		iLen;
						  // DOM item returns null past the last index, which ends the loop.
						  for( iLen=0; nameAttr.item(iLen)!= null; ++iLen)
						  	attNames	= attNames + nameAttr.item(iLen).getNodeName() + ":"
						              + nameAttr.item(iLen).getNodeValue() + ",";
						  // delete the last ','
						  attNames = attNames.substring(0, attNames.length()-1)+")";
						  returnValue = attNames;
						}
						}
						
				        break;
					default:
				        returnValue = inode.toString();
				        break;
				}
				return returnValue;
	  		}

		}

		return super.convertValueToText(
			    value, selected, expanded, leaf, row, hasFocus);
	  }
	  
	  
	  /**
	   * Shows the XML file named by the argument in a DomFrame, read with the client's DOM.
	   */
	  public static void main( String[] args ) throws IOException {
	    if (args.length < 1) {
	      System.out.println("Usage: java com.zallador.tamino.api.dom.ui.DomTreeView file.xml");
	      return;
	    }
	    new DomFrame(new DOM().readDocument(new FileInputStream(args[0])));
	  }
	}
