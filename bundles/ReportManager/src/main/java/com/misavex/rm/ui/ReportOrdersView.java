/*
 * Shows the orders of the selected report as a statement table with a running balance. Two
 * listeners feed one static list. The selection listener rebuilds it from the first report
 * selected in the reports list, and the part listener rebuilds it from ReportsList's active
 * report; each then refreshes the table. createOrders wraps raw orders, numbering strategies and
 * order ids and adding profits onto the initial deposit. Listeners are added in createPartControl
 * and removed in dispose, and getOrders exposes the last built list.
 */
package com.misavex.rm.ui;

import com.misavex.rm.helper.DateUtil;
import com.misavex.rm.model.Order;
import com.misavex.rm.model.OrderWrapper;
import com.misavex.rm.model.Report;
import com.misavex.rm.model.ReportProperty;
import com.misavex.rm.model.ReportsList;
import com.misavex.rm.model.SimpleReport;
import com.misavex.rm.model.StrategySymbol;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * Statement view.
 * 
 */
public class ReportOrdersView extends ViewPart {
	/**
	 * Referenced by Perspective when it places this view in the lower folder.
	 */
	public static final String ID = "reportmanager.views.ReportOrdersView";

	private TableViewer viewer;

	/**
	 * List of Orders.
	 */
	private static List<OrderWrapper> orders = null;
	
	/**
	 * Selection listener for the reports list.
	 */
	private ISelectionListener selectionListener = new ISelectionListener() {
		// Selections coming from this view are ignored, and only ReportsListView drives it; an
		// empty selection clears the table. A report whose compute() returns false also gives an
		// empty table, so its details are never read.
		public void selectionChanged(IWorkbenchPart sourcepart, ISelection selection) {
			if (!sourcepart.getClass().equals(ReportOrdersView.class)) {
				if (sourcepart.getClass().equals(ReportsListView.class)) {
					if (selection.isEmpty()) {
						orders = new ArrayList<OrderWrapper>();
						viewer.refresh();
					} else if (selection instanceof StructuredSelection) {
						StructuredSelection ss = (StructuredSelection) selection;
						// Only the first element is shown even when several reports are selected,
						// and the element must be a Report or the cast fails.
						Report report = (Report) ss.getFirstElement();
						orders = report.compute() ? createOrders(report.getDetails().getOrders(), report.getDetails().getInitialDeposit())
								: new ArrayList<OrderWrapper>();
						viewer.refresh();
					}
				}
			}
		}
	};
	
	/**
	 * partListener for active reports
	 */
	private IPartListener2 partListener = new IPartListener2() {
		// Runs for every part activation in the window, not only this view's. With no active
		// report the table keeps its current rows.
		public void partActivated(IWorkbenchPartReference partRef) {
			Report report = ReportsList.getActiveReport();
			if (report != null) {
				orders = report.compute() ? createOrders(report.getDetails().getOrders(), report.getDetails().getInitialDeposit())
						: new ArrayList<OrderWrapper>();
				viewer.refresh();
			}
		}

		public void partBroughtToTop(IWorkbenchPartReference partRef) { }

		public void partClosed(IWorkbenchPartReference partRef) { }

		public void partDeactivated(IWorkbenchPartReference partRef) { }

		public void partHidden(IWorkbenchPartReference partRef) { }

		public void partInputChanged(IWorkbenchPartReference partRef) { }

		public void partOpened(IWorkbenchPartReference partRef) { }

		public void partVisible(IWorkbenchPartReference partRef) { }
	};		

	/**
	 * The content provider class is responsible for providing objects to the view. It can wrap existing objects in
	 * adapters or simply return objects as-is. These objects may be sensitive to the current input of the view, or
	 * ignore it and always show the same content (like Task List, for example).
	 */
	class ViewContentProvider implements ITreeContentProvider {
		public Object[] getChildren(Object parentElement) {
			return ((ReportProperty) parentElement).getChildren();
		}

		public Object getParent(Object element) {
			return ((ReportProperty) element).getParent();
		}

		public boolean hasChildren(Object element) {
			return ((ReportProperty) element).hasChildren();
		}

		public Object[] getElements(Object inputElement) {
			// Rows come from the static list whatever the viewer input is, so callers replace
			// orders and then refresh the viewer.
			return orders.toArray();
		}		

		public void dispose() {			
		}

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {			
		}
	}

	/**
	 * The label provider class is responsible for translating objects into labels actually shown in the viewer.
	 */
	class ViewLabelProvider implements ITableLabelProvider {
		/**
		 * nf prints two to three fraction digits without grouping, so 1.5 shows as 1.50 and
		 * 0.12345 as 0.123; nf2 always prints five.
		 */
		protected NumberFormat nf = new DecimalFormat();
		protected NumberFormat nf2;
		
		public ViewLabelProvider() {
			nf.setMaximumFractionDigits(3);
			nf.setMinimumFractionDigits(2);
			nf.setGroupingUsed(false);
			nf2 = new DecimalFormat();
			nf2.setMaximumFractionDigits(5);
			nf2.setMinimumFractionDigits(5);
			nf2.setGroupingUsed(false);
		}
		
		public String getColumnText(Object obj, int index) {
			OrderWrapper order = (OrderWrapper) obj;
			switch (index) {
				case 0:
					return Integer.toString(order.getNumber());
				case 1: 
					return DateUtil.formatDate(new Date(order.getOrder().getTime()));
				case 2:
					return order.getOrder().getType().toString();
				case 3:
					return Integer.toString(order.getId());
				case 4:
					return nf.format(order.getOrder().getLots());
				case 5:
					// Five fraction digits cut to seven characters give a fixed width: 1.2345
					// shows as 1.23450 and 123.45 as 123.450.
					return nf2.format(order.getOrder().getPrice()).substring(0, 7);
				case 6:
					// A missing profit shows as empty; balance is null for open orders, as set in
					// createOrders.
					return order.getOrder().getProfit() == null ? "" : nf.format(order.getOrder().getProfit().doubleValue());
				case 7:
					return order.getBalance() == null ? "" : nf.format(order.getBalance().doubleValue());
				case 8:
					return order.getSymbol();
				default:
					return "";
			}
			
		}
		
		public Image getColumnImage(Object obj, int index) {
			return null;
		}

		public Image getImage(Object obj) {
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
		}

		public void addListener(ILabelProviderListener listener) {			
		}

		public void dispose() {			
		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {			
		}
	}
	
	/**
	 * The constructor.
	 */
	public ReportOrdersView() {		
	}
	
	public String getPartName() {
		return "Statement";
	}
	
	public String getTitle() {
		return "";
	}
	
	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		// Resets the shared list so the table starts empty and getElements never sees null.
		orders = new ArrayList<OrderWrapper>();		
		Table table = new Table(parent, SWT.FULL_SELECTION);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		String[] columnName = { "#", "Time", "Type", "Order", "Lots", "Price", "Profit", "Balance", "Symbol" };
		// Names and widths are parallel arrays, indexed like the column numbers in getColumnText.
		int[] columnWidth = { 40, 100, 80, 60, 40, 80, 80, 80, 60 };
		for (int i = 0; i < columnWidth.length; i++) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(columnName[i]);
			column.setWidth(columnWidth[i]);
		}		
		
		viewer = new TableViewer(table);
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
		// The input only triggers the first fetch, because the content provider ignores it.
		viewer.setInput(getViewSite());
		
		// Registered on the window rather than on this part, so both listeners must be removed in
		// dispose.
		getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(selectionListener);
		getSite().getWorkbenchWindow().getPartService().addPartListener(partListener);
	}
	
	/**
	 * Create list of order wrappers from order list.
	 * @param input orders to wrap
	 * @param initialDeposit deposit the running balance starts from
	 * @return wrapped orders
	 */
	public List<OrderWrapper> createOrders(List<Order> input, BigDecimal initialDeposit) {
		// Maps each strategy id to a 1-based number, in order of first appearance, together with
		// the symbol found for it, so the report scan below runs once per distinct strategy.
		Map<String, StrategySymbol> strategies = new HashMap<String, StrategySymbol>();
		Map<String, Integer> orderIds = new HashMap<String, Integer>();
		// This local list shadows the static field; callers assign the result themselves.
		List<OrderWrapper> orders = new ArrayList<OrderWrapper>();
		int counter = 0;
		int strategyCount = 0;
		// The running balance starts at the initial deposit.
		BigDecimal currentDeposit = new BigDecimal(initialDeposit.doubleValue());
		for (Order order : input) {
			String symbol = "?";
			int strategy;			
			if (!strategies.containsKey(order.getStrategyId())) {
				// Computes and checks every SimpleReport for the same strategy id. A single-symbol
				// report gives that symbol and a multi-symbol one gives an empty string. With no
				// match the symbol stays "?", and if several reports match, the last one wins.
				for (Report report : ReportsList.getReports()) {
					if (report instanceof SimpleReport) {
						SimpleReport simple = (SimpleReport)report;	
						simple.compute();
						if (order.getStrategyId().equals(simple.getStrategyId())) {
							if (simple.getDetails().getSymbol().size() == 1) {
								symbol = (String)(simple.getDetails().getSymbol().toArray()[0]);
							} else {
								symbol = "";
							}
						}
					}
				}				
				strategies.put(order.getStrategyId(), new StrategySymbol(++strategyCount, symbol));
				strategy = strategyCount;
			} else {
				strategy = strategies.get(order.getStrategyId()).getNumber();
				symbol = strategies.get(order.getStrategyId()).getSymbol();
			}
			BigDecimal balance = null;
			// Only closed orders move the balance. With a deposit of 1000, a closed +50 gives
			// 1050, an open order shows no balance, and a closed -20 then gives 1030.
			if (!order.isOpen()) {
				currentDeposit = currentDeposit.add(order.getProfit());
				balance = new BigDecimal(currentDeposit.doubleValue());
			}
			
			// Ids are keyed by strategy and order id and become 1-based after the increment below.
			// An order seen again reuses its id, so keys 1/77, 1/78, 1/77 give ids 1, 2, 1.
			String key = strategy + "/" + order.getOrderId();
			int id = 0;
			if (orderIds.containsKey(key)) {
				id = orderIds.get(key);
			} else {				
				id = orderIds.size();
				orderIds.put(key, id);
			}						
			// counter gives each row its 1-based position in the table.
			counter++;
			OrderWrapper wrapper = new OrderWrapper(counter, strategy, order, balance, symbol, ++id);
			orders.add(wrapper);
		}
		return orders;
	}
	
	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		viewer.getControl().setFocus();
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// Detaches the window-level listeners so they no longer refresh this view's viewer after
		// disposal.
		getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(selectionListener);
		getSite().getWorkbenchWindow().getPartService().removePartListener(partListener);
	}

	/**
	 * Returns the list last built by either listener, shared by all instances; it stays null until
	 * createPartControl first runs.
	 */
	public static List<OrderWrapper> getOrders() {
		return orders;
	}
}
