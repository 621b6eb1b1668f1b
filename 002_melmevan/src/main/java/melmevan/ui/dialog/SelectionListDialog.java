/*
 * Shows a modal SWT dialog in which the user picks one row from a table built from IFormatable
 * items, with one column per IFormat. Callers first store the header text, an optional second
 * header, the rows and any old selection through the setters. createContents reads those fields
 * when the dialog opens, so they must be set before open. okPressed records the first selected row
 * index. The static select method runs the whole sequence on the display thread and returns that
 * index, or -1 when nothing was confirmed.
 */
package melmevan.ui.dialog;

import melmevan.core.Console;
import melmevan.document.IDocument;
import melmevan.listener.Etat;
import melmevan.listener.IValidationListener;
import melmevan.listener.element.IValue;
import melmevan.listener.element.PatternElement;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.table.util.FormatLigne;
import melmevan.table.util.IFormatable;
import melmevan.ui.listener.validation.ValidationTable;
import melmevan.util.IFormat;
import melmevan.util.StringUtils;
import melmevan.util.couple.Couple;
import melmevan.util.uid.WidgetArgument;
import melmevan.widget.DialogNotification;
import melmevan.widget.data.Data;
import melmevan.widget.label.TableWidget;
import melmevan.widget.label.TextLabel;
import melmevan.widget.label.WidgetFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

public class SelectionListDialog extends DialogNotification<IDocument> {


	public static final String SELECTION_SITUATION_PS = "Sélection Situation PS";

	public static final String SELECTION_BENEFICIARE = "Sélection Bénéficiaire";

	/**
	 * Opens an empty dialog with no rows or header set and prints its return code.
	 */
	public static void main(String[] args) {
		Shell shell = new Shell();
		SelectionListDialog ld = new SelectionListDialog(shell,
				SELECTION_SITUATION_PS);
		int r = ld.open();
		Console.printTest(Integer.toString(r));
		shell.dispose();
	}

	/**
	 * Result holder for select: v is the chosen row index or -1, and d is 1 after a confirmed
	 * choice and -1 otherwise.
	 */
	public static class Value {
		int v;
		int d;

		public Value(){
		}
		 
		public int getD(){
			return d;
		}
		public int getV() {
			return v;
		}
	}
	/**
	 * Offsets passed to resizeBounds in resizeDlg, together with the 450 by 275 base size.
	 */
	public static final int DLG_OFFSET_W = 200;
	public static final int DLG_OFFSET_H = 75;


	public static int select(final String name,final List<? extends IFormatable> l,final IFormatable header,final FormatLigne fheader,final FormatLigne[] fligne,final TableWidget.IMenuOpenT preview) {

		final Value v=new Value();

		// syncExec runs the dialog on the display thread and waits for it to finish, so v is
		// filled in before it is read below.
		Display.getDefault().syncExec(new Runnable(){
			@Override
            public void run(){try{
				SelectionListDialog selection=new SelectionListDialog(name);
		
				internalSelect(v,l, name, header, fheader, fligne, preview,selection);
			}catch(Exception e){
				e.printStackTrace();
				// A dialog that fails chooses no row.
				v.v=-1;
				v.d=-1;
			}}	
		});
		
		return v.v;
	}
	
	public static int internalSelect(Value v,final List<? extends IFormatable> l,String name,IFormatable header,
			FormatLigne fheader, IFormat[] fligne,TableWidget.IMenuOpenT preview,
			final SelectionListDialog selection) {
		selection.setHeader(header,fheader);

		selection.setList(l,fligne);
		selection.setCallBack(preview);
		
		// Only a return of 1 from open counts as confirmation. Closing with code 3 through the
		// deselect button, or with any other code, yields -1. The method returns 0 either way and
		// reports its result through v.
		if(selection.open()==1){
			v.v=selection.getSelectionItem();
			v.d=1;
			return 0;

		}else{

			v.v=-1;
			v.d=-1;
		}
		return 0;
	}

	private TableWidget.IMenuOpenT callback=null;
	public void setCallBack(TableWidget.IMenuOpenT preview) {
		callback=preview;
	}

	private TextLabel name ;

	public SelectionListDialog(String titre){
		this(new Shell(),titre,SWT.APPLICATION_MODAL|SWT.TITLE|SWT.CLOSE|SWT.MIN|SWT.RESIZE);
	}


	public SelectionListDialog(String titre,int style){
		this(new Shell(),titre,style);
	}

	/**
	 * Create the dialog.
	 * @param parent
	 * @param titre
	 */
	public SelectionListDialog(Shell parent, String titre) {
		this(parent, titre, SWT.APPLICATION_MODAL|SWT.TITLE|SWT.CLOSE|SWT.MIN|SWT.RESIZE);
	}

	/**
	 * Create the dialog.
	 * @param parent
	 * @param titre
	 * @param style
	 * @wbp.parser.constructor
	 */
	public SelectionListDialog(Shell parent, String titre, int style) {
		super(parent, style);
		setText(titre);
	}

	private String labelstr1=null;
	private String labelstr2=null;
	private TextLabel entete2;
	private String labelentete21=null;
	private String labelentete22=null;
	private boolean entete2NonModifiable=false;
	private PatternElement[] patternEntete2=null;
	private IValidationListener validationEntete2=null;

	private String tips;
	private TableWidget list;

	private String[] tablename=new String[0];
	private Button btnDesel;

	boolean nonModifiable=false;
	private int labelWidth=0;


	public final String getTips() {
		return tips;
	}

	private ArrayList<IFormatable> lstFormat=new ArrayList<IFormatable>();
	protected Menu menu;
	
	/**
	 * Column titles come from each format's name. Each row's cells come from formatting the item
	 * with every format in order, and the item's toDataString(1,true) becomes the row tooltip.
	 * Rows are appended to lstcouple and are only shown when createContents or update runs.
	 * lstFormat is cleared and refilled here so that the old-selection lookup can match rows by
	 * index.
	 */
	public void setList(List<? extends IFormatable> l,Iterable<IFormat> fligne) {
		ArrayList<String> tmp=new ArrayList<String>();
		for(IFormat fd:fligne){
			tmp.add(fd.getName());
		}
		setTableName(tmp.toArray(new String[tmp.size()]));
		lstFormat.clear();
		
		for(int i=0;i<l.size();i++){
			IFormatable g=l.get(i);
			lstFormat.add(g);
				ArrayList<String> tmp1=new ArrayList<String>();
				for(IFormat fd:fligne){
					tmp1.add(fd.format(g));
				}
				
				String tooltips=g.toDataString(1,true);
				addItem(tmp1.toArray(new String[tmp1.size()]),tooltips);
			
		}
	}
	/**
	 * The flag is read by createContents when rows are added, so it must be set before the dialog
	 * opens.
	 */
	public void setListNonModifiable(List<? extends IFormatable> l,Iterable<IFormat> fligne) {
		nonModifiable=true;
		setList(l,fligne);
	}

	
	/**
	 * Builds the same rows as the Iterable overload but leaves lstFormat as it is, so an old
	 * selection is only found among items recorded by that overload.
	 */
	public void setList(List<? extends IFormatable> l,IFormat... fligne) {
		
		ArrayList<String> tmp=new ArrayList<String>();
		for(IFormat fd:fligne){
			tmp.add(fd.getName());
		}
		setTableName(tmp.toArray(new String[tmp.size()]));
		
		for(int i=0;i<l.size();i++){
			IFormatable g=l.get(i);
				ArrayList<String> tmp1=new ArrayList<String>();
				for(IFormat fd:fligne){
					tmp1.add(fd.format(g));
				}
				
				String tooltips=g.toDataString(1,true);
				addItem(tmp1.toArray(new String[tmp1.size()]),tooltips);
			
		}

	}
	
	/**
	 * A null header leaves the label unset, and fheader is then not used; otherwise fheader
	 * supplies both the label title and the displayed text.
	 */
	public void setHeader(IFormatable header,FormatLigne fheader){
		if(header!=null){
			String identite=fheader.format(header);
			setTips(header.toDataString(1,true));
			setLabel(fheader.getName(),identite);
		}
	}

	/**
	 * Only stores the values; createContents builds the second header field when either its title
	 * or its value is set.
	 */
	public void setHeader2(FormatLigne fheader2,String value,int width,boolean nonModifiable){
		if(fheader2!=null){
			labelentete21=fheader2.getName();
			labelentete22=value;
			labelWidth=width;
			entete2NonModifiable=nonModifiable;
		}
	}
	
	/**
	 * After OK this holds the text the user left in the second header field, because okPressed
	 * copies it back; the result is never null.
	 */
	public String getHeader2Value(){
		return StringUtils.notNull(labelentete22);
	}
	public void setValidationHeader2(PatternElement[] pattern2, IValidationListener listener) {
		patternEntete2=pattern2;
		validationEntete2=listener;
	}

	public final void setTips(String tips) {
		this.tips = tips;
	}

	public void setLabel(String label,String identite){
		labelstr1=label;
		labelstr2=identite;

	}

	/**
	 * The table is attached below the second header if it exists, else below the first header,
	 * else at the top of the form. It stretches to the other three edges with a 3 pixel margin.
	 */
	public void layoutList(FormData fd_composite) {
		fd_composite.right = new FormAttachment(100, -3);
		fd_composite.left = new FormAttachment(0, 3);
		if(entete2!=null){
			fd_composite.top = new FormAttachment(entete2,3);
		}else if(name!=null){
			fd_composite.top = new FormAttachment(name,3);
		}else{
			fd_composite.top = new FormAttachment(0,3);
		}
		fd_composite.bottom = new FormAttachment(100,-3);
	}

	@Override
	public void resizeDlg() {
		resizeBounds(450, 275, DLG_OFFSET_W,DLG_OFFSET_H);
	}
	@Deprecated
	public void updateSize(){
		shell.setSize(450,275);
	}

	/**
	 * Create contents of the dialog.
	 * @param parents
	 */
	@Override
	protected void createContents(Composite parents) {

		parents.setLayout(new FormLayout());
		// The first header is built only when a title or text was set, and it is read-only.
		if(labelstr1!=null||labelstr2!=null){
			
			WidgetArgument wa=new WidgetArgument(labelstr1,labelWidth,"",WidgetArgument.Type.Text);
			
			name =(TextLabel) WidgetFactory.createIWidget(parents,wa);
			name.setEditable(false);
			name.getText().setForeground(DialogUtil.getColor(DialogUtil.NOIR));

			if(labelstr2!=null)
				name.getText().setText(labelstr2);
			
			name.setLayoutData(3);
			
			Data.setData(name.getText(), Data.TOOLTIPS, tips);
		}


		// The second header is editable unless it was marked non-modifiable. It can be restricted
		// by pattern elements and is checked by the given validation listener.
		if(labelentete21!=null||labelentete22!=null){
			WidgetArgument wa=new WidgetArgument(labelentete21,labelWidth,"",WidgetArgument.Type.Text);
			wa.setEmpty(entete2NonModifiable);
			if(patternEntete2!=null){
				wa.setPatternElements(patternEntete2);
			}
			entete2 =(TextLabel) WidgetFactory.createIWidget(parents,wa);

			entete2.setEditable(!entete2NonModifiable);
			if(validationEntete2!=null){
				entete2.addValidationListener(validationEntete2);
			}

			entete2.getText().setForeground(DialogUtil.getColor(DialogUtil.NOIR));

			if(labelentete22!=null)
				entete2.getText().setText(labelentete22);
			
			entete2.setLayoutData(name,3);
			
			Data.setData(entete2.getText(), Data.TOOLTIPS, tips);
		}

		list = new TableWidget(parents, SWT.BORDER|SWT.FULL_SELECTION|SWT.H_SCROLL|SWT.V_SCROLL|SWT.SINGLE|(isCheck()?SWT.CHECK:0),tablename,"table");
		list.setHeaderVisible(true);
		list.setLinesVisible(true);
		list.addValidationListener(new ValidationTable(list));
		
		FormData fd_composite = new FormData();
		layoutList(fd_composite);

		list.setLayoutData(fd_composite);
		
		// Rows queued by setList, setItems or addItem are only added to the table now.
		for(Couple<String[], String> c:lstcouple){
			list.addItem(c.getSource(),c.getValue(),nonModifiable);
		}

		// The table starts with no selection, except that a table with exactly one row preselects
		// that row.
		list.select(-1);
		if(list.getItemCount()==1){
			list.select(0);
		}
		for(TableColumn tc:list.getColumns()){
			tc.pack();
		}

		list.pack();
		createZoneMessage(parents, list);
		parents.pack();
		// Selects the first item that Table.equals matches to the old selection. The index is
		// valid because, when rows come from the Iterable setList, lstFormat and the table rows
		// share the same order.
		if(oldselection!=null){
			int index=-1;
			for(int i=0;i<lstFormat.size();i++){
				IFormatable l2=lstFormat.get(i);
				if(l2 instanceof ILigne && Table.equals(oldselection,(ILigne) l2)){
					index=i;
					break;
				}
			}
			if(index!=-1){
				list.select(index);
			}
		}

		// A subclass may force a row. That row is selected, and a validation listener is added
		// that accepts the table only while that row is selected. The default of -1 skips this.
		final int index=forceSelection();
		if(index>=0 && index<list.getItemCount()){
			list.addValidationListener(new ValidationTableSelection(list,index));
			list.select(index);
		}
		
		// A callback gets a fresh context menu on the table to fill.
		if(callback!=null)
		{
			menu=new Menu(list);
			list.setMenu(menu);
			callback.menuOpen(menu,list);
		}

	}

	/**
	 * Accepts the table only while its first selected row is the forced index; with no selection,
	 * or with another row selected, it returns Etat.faux(). validation() reads the current value
	 * and passes it on, but the check does not use it.
	 */
	class ValidationTableSelection implements IValidationListener{

		private int selection;
		private TableWidget list=null;
		private IValue iv;
		


		public ValidationTableSelection(TableWidget list,int selection) {
			this.list=list;
			this.selection=selection;
		}
		

		@Override
		public void setDocument(IDocument doc) {
			
		}

		@Override
		public void setValue(IValue v) {
			this.iv=v;
		}

		@Override
		public Etat validation() {
			String current=iv.getCurrentValue();
			return validation(current);
		}
		
		public Etat validation(String current) {
			if(list.getSelectionCount()>0 && selection==list.getSelectionIndices()[0]){
				return Etat.VALID;
			}
			return Etat.faux();
		}
		
		@Override
		public String getDescription() {
			return "Table";
		}

	}

	public void createZoneMessage(Composite parents,Control c) {
		
	}

	@Override
	protected void createButtonsBar(Composite p) {
		// The buttons are created in this order before layoutButton arranges them; the delete
		// button only exists in check mode.
		if(isCheck())
			createButtonSuppr(p);
		createButtonOk(p);
		createButtonAnnuler(p);
		createButtonDeselection(p);
		layoutButton();
	}

	protected void createButtonDeselection(Composite p) {
		// The button is shown only when an old selection was given. It closes the dialog with code
		// 3, which select treats like cancelling.
		if(oldselection!=null){
			btnDesel=createButton(p, "Désélectionner");
			btnDesel.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					close(3); 
				}
			});
		}
	}
	
	
	/**
	 * @param selectionname
	 * @param tooltips
	 */
	public void setItems(String[] selectionname, String[] tooltips) {
		// Both arrays must have the same length; each name becomes a one-cell row with the tooltip
		// at the same index.
		if(selectionname.length!=tooltips.length){
			throw new IllegalArgumentException("Taille differente");
		}
		for(int i=0;i<selectionname.length;i++){
			addItem(selectionname[i],tooltips[i]);
		}

	}
	/**
	 * Queued rows: each pair holds the cell texts and the row tooltip.
	 */
	ArrayList<Couple<String[],String>> lstcouple=new ArrayList<Couple<String[],String>>();
	public void addItem(String selections, String tooltips) {
		lstcouple.add(new Couple<String[],String>(new String[]{selections},tooltips));
	}
	public void addItem(String[] selections, String tooltips) {
		lstcouple.add(new Couple<String[],String>(selections,tooltips));
	}

	/**
	 * Stays -1 unless OK is pressed with a row selected.
	 */
	int selectionItem=-1;
	private ILigne<?> oldselection=null;
	public final int getSelectionItem() {
		return selectionItem;
	}


	@Override
	public void okPressed() {
		// With no row selected, selectionItem keeps its previous value.
		if(list.getSelectionCount()>0){
			selectionItem=list.getSelectionIndices()[0];		
		}
		if(entete2!=null){
			labelentete22=entete2.getCurrentValue();
		}

		super.okPressed();
	}


	/**
	 * The array is copied, so later changes to the caller's array do not alter the columns.
	 */
	public void setTableName(String[] names) {
		tablename=names.clone();
		
	}
	
	public void setOldSelection(ILigne<?> oldselection) {
		this.oldselection=oldselection;
	}

	public TableWidget getTableW() {
		return list;
	}

	/**
	 * Needs createContents to have run, since it uses the existing table. It empties the table and
	 * the queue and rebuilds the rows with the varargs setList. The rows are added without the
	 * non-modifiable flag, and the item count is set to the new list size. It then calls
	 * validAndNotify on the dialog's description.
	 */
	public void update(List<? extends IFormatable> newlst,IFormat... lformat) {
		
		list.removeAll();
		lstcouple.clear();
		
		setList(newlst,lformat);
		for(Couple<String[], String> c:lstcouple){
			list.addItem(c.getSource(),c.getValue());
		}
		list.setItemCount(newlst.size());
		for(TableColumn tc:list.getColumns()){
			tc.pack();
		}
		
		getDescription().validAndNotify();
	}

	protected Button butsuppr;

	protected Button createButtonSuppr(Composite p) {
		butsuppr=createButton(p, "Supprimer");
		return butsuppr;
	}
	/**
	 * Hook for subclasses: returning true adds the SWT.CHECK style to the table and a delete
	 * button.
	 */
	public boolean isCheck() {
		return false;
	}
	/**
	 * Hook for subclasses: a row index returned here is preselected and required, as
	 * createContents sets up.
	 */
	protected int forceSelection(){
		return -1;
	}
}
