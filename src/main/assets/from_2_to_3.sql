ALTER TABLE PickListInfo ADD COLUMN shippingAddress TEXT;
