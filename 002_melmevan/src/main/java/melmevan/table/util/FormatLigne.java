/*
 * Builds a display line from an ordered list of FormatElement entries and renders it against an
 * IFormatable. The add and addRef builders append elements and return this, so calls can be
 * chained; the reference builders insert the shared SPACE element between consecutive non-text
 * entries. format walks the list in order and asks each element for its value from the formatable.
 * switchFonction then appends that value according to the element's mode, for example by reshaping
 * a date or turning a code into a label.
 */
package melmevan.table.util;

import melmevan.util.GroupDataUtil;
import melmevan.util.IFormat;
import melmevan.util.StringUtils;
import melmevan.util.uid.IUid;

import java.util.ArrayList;

public class FormatLigne implements Cloneable,IFormat{
	protected String name;
	protected ArrayList<FormatElement> lst=new ArrayList<FormatElement>();
	
	/**
	 * A ref of -1 yields null rather than a line.
	 */
	public static FormatLigne createRef(int ref){
		if(ref==-1) return null;
		return new FormatLigne().addRef(ref);
	}
	
	public static FormatLigne createRef(String ref){
		if(ref==null) return null;
		return new FormatLigne().addRef(ref);
	}
	
	public FormatLigne(FormatLigne copy){
		this(copy,"");
	}
	
	/**
	 * Copies the element references into a new list, so the two lines can grow independently while
	 * sharing the same FormatElement objects.
	 */
	public FormatLigne(FormatLigne copy,String name){
		this.name=name==null?"":name;
		for(FormatElement fe:copy.lst){
			lst.add(fe);
		}
	}

	public FormatLigne() {
		name="";
	}
	
	public FormatLigne(String name) {
		this.name=name==null?"":name;
	}

	@Override
	public final String getName() {
		return name;
	}

	public FormatLigne addRef(int ref){
		addSpace();
		lst.add(new FormatElement(ref,FEnum.ref));
		return this;
	}

	public FormatLigne add(String text){
		lst.add(new FormatElement(text,FEnum.text));
		return this;
	}

	/**
	 * Adds the SPACE separator only when the list is non-empty and the last entry is not text. The
	 * first element never gets one, and text added with add decides its own spacing. Two refs in a
	 * row give ref, SPACE, ref; text followed by a ref stays text, ref.
	 */
	private void addSpace() {
		int n=lst.size();
		if(n>0){
			FormatElement last=lst.get(n-1);
			if(last.mode!=FEnum.text){
				lst.add(FormatElement.SPACE);
			}
		}
	}
	public FormatLigne addRef(String ref,FEnum format){
		addSpace();

		lst.add(new FormatElement(ref,format));
		return this;
	}
	public FormatLigne addRef(String ref){
		addSpace();
		lst.add(new FormatElement(ref,FEnum.ref));
		return this;
	}
	public FormatLigne addRefOr(String ref,String refOr){
		addSpace();
		lst.add(new FormatElement(ref,refOr,FEnum.ref));
		return this;
	}
	/**
	 * With concat true no separator is inserted, so this value is rendered directly after the
	 * previous one.
	 */
	public FormatLigne addRef(String ref,boolean concat){
		if(!concat){
			addSpace();
		}
		lst.add(new FormatElement(ref, FEnum.ref));
		return this;
	}



	@Override
	public String format(IFormatable formatable) {
		// A null formatable renders as an empty string and no element is evaluated.
		if(formatable==null) return "";
		StringBuilder sb=new StringBuilder();
		for(FormatElement element:lst){
			switchFonction(sb,formatable,element);
		}
		return sb.toString();
	}

	@Override
	public String formatElement(int i,IFormatable formatable){
		if(formatable==null) return "";
		StringBuilder sb=new StringBuilder();
		// An index at or past the end gives an empty string.
		if(i<lst.size()){
			switchFonction(sb,formatable,lst.get(i));
		}
		return sb.toString();
	}

	protected static void switchFonction(StringBuilder sb,IFormatable formatable,final FormatElement element){
		// Each element resolves its own value first; the mode then decides how that value is
		// rewritten. A mode with no case here appends nothing.
		String value=element.getValue(formatable);
		switch(element.mode){
			case text:
				sb.append(StringUtils.notNull(value));
				break;
			case ref:
				sb.append(StringUtils.notNull(value));
				break;
			case dateJJsMMsAAAA:
				sb.append(StringUtils.notNull(FormatLigne.formatDate1(value)));
				break;
			case dateJJMMAAAA:
				sb.append(StringUtils.notNull(GroupDataUtil.formatDateYMD2DMY(value)));
				break;
			case dateAAAAMMJJ:
				// Any exception from the substring helper is printed to standard error, and
				// nothing is appended for this element.
				try {
					sb.append(StringUtils.subString(value,8));
				} catch (Exception e) {
					System.err.println(e);
				}
				break;
				
			case tp:
				String code=value;
				// Only the exact codes T and H are replaced by labels; any other code is appended
				// as it is.
				if("T".equals(code)){
					sb.append("Tiers Payant");
				}else if("H".equals(code)){
					sb.append("Hors Tiers Payant");
				}else{
					sb.append(code);
				}
				break;
				
			case mut:
				code=value;
				if("C".equals(code)){
					sb.append("(AMC)");					
				}else if("M".equals(code)){
					sb.append("(Mutuelle)");
				}else{
					sb.append(code);
				}
				break;
				
			case nouveau:
				// Only the presence of an A anywhere in the value matters; without one nothing is
				// appended.
				int index=StringUtils.indexOf(value, "A");
				if(index!=-1){
					sb.append(" (Nouveau Code )");
				}
				break;
			
			// Without a dot the value is read by fixed positions: chars 11-12 here, 13-15 for
			// crl_caisse, 16-17 for crl_tp, so it needs at least 18 chars. A null value gives nothing.
			case crl_regime:
				if(value!=null&&value.indexOf(".")==-1){
					sb.append(value.substring(11, 11+2));
				}
				break;
				
			case crl_caisse:
				if(value!=null&&value.indexOf(".")==-1){
					sb.append(value.substring(13, 13+3));
				}
				break;
				
			case crl_tp:
				if(value==null){
					break;
				}
				if(value.indexOf(".")==-1){
					// Without a dot, 00 at chars 16-17 means H and anything else means T. With a
					// dot, the single char at position 45 decides, so that form needs at least 46
					// chars.
					sb.append("00".equals(value.substring(16, 16+2))?"H":"T");
				}else{
					sb.append("H".equals(value.substring(45, 45+1))?"H":"T");
				}
				break;
			case dateJJsMMsAAAAsHHsSS:
				sb.append(StringUtils.notNull(FormatLigne.formatDateHMS(value)));
				break;
			case organisme_amo:
				// Only a value of exactly 9 chars is split 2-3-4 with spaces, so 123456789 becomes
				// 12 345 6789; values of any other length go through unchanged.
				if(value!=null&&value.length()==9){
					sb.append(value.substring(0,2))
					.append(" ")
					.append(value.substring(2,5))
					.append(" ")
					.append(value.substring(5,9));
				}else{
					sb.append(StringUtils.notNull(value));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Needs at least 8 chars for the date part. With 14 or more chars, chars 8-14 become three
	 * colon-separated pairs; otherwise a zero time is appended, so inputs of 8 to 13 chars all get
	 * the same suffix.
	 */
	private static String formatDateHMS(String date){
		if(StringUtils.isEmpty(date)) return "";
		if(date.length()<8) return "";
		StringBuilder sb = new StringBuilder();
		appendDate(date, sb);
		if(date.length()>=14){
			sb.append(" ");
			sb.append(date.substring(8,10));
			sb.append(":");
			sb.append(date.substring(10,12));
			sb.append(":");
			sb.append(date.substring(12,14));
		}else{
			sb.append(" 00:00:00");
		}
		return sb.toString();
	}

	public IFormat addRef(IUid uid){
		return addRef(uid.getUid());
	}

	/**
	 * Same date reshaping as formatDateHMS but without the time; null, empty and strings under 8
	 * chars give an empty string.
	 */
	protected static String formatDate1(String date){
		if(StringUtils.isEmpty(date)) return "";
		if(date.length()<8) return "";
		StringBuilder sb = new StringBuilder();
		appendDate(date, sb);
		return sb.toString();
	}

	/**
	 * Reads the first 8 chars as year (0-4), month (4-6) and day (6-8) and writes them
	 * day/month/year, so YYYYMMDD becomes DD/MM/YYYY.
	 */
	private static void appendDate(String date, StringBuilder sb) {
		sb.append(date.substring(6,8));
		sb.append("/");
		sb.append(date.substring(4,6));
		sb.append("/");
		sb.append(date.substring(0,4));
	}

	/**
	 * The clone keeps the name and shares the elements, exactly as the copy constructor does.
	 */
	@Override
	public FormatLigne clone(){
		return new FormatLigne(this,name);
	}
}
