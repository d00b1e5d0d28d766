package demo;

/**
 * A small program whose line coverage the LineCoverage example shows: run with no arguments, it
 * sells two items and never refunds.
 */
public class Shop {
	private int total;

	public static void main(String[] args) {
		Shop shop = new Shop();
		shop.sell(3);
		shop.sell(4);
		if (args.length > 0)
			shop.refund(Integer.parseInt(args[0]));
		System.out.println(new Receipt(shop.total).text());
	}

	void sell(int price) {
		if (price > 0) total += price; else System.out.println("no price");
	}

	void refund(int price) {
		total -= price;
		System.out.println("refunded " + price);
	}
}
