ALTER TABLE LineItemInfo ADD COLUMN expresspackqty REAL;
