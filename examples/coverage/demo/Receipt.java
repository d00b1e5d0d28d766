package demo;

/**
 * The receipt of a sale.
 */
public class Receipt {
	private final int total;

	Receipt(int total) {
		this.total = total;
	}

	String text() {
		return total == 0 ? "nothing sold" : "total " + total;
	}

	String copy() {
		return "copy: " + text();
	}
}
