#!/bin/sh
echo "Demo Reporting Engine 1811.0.2+53"
