#include <stdio.h>
#include "calc.h"

int main(void)
{
	printf("%d\n", add(2, 3));
	return 0;
}
